package utils

import android.view.View
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import extensions.viewScope

/** Starts [block] on the main thread in this scope. */
fun CoroutineScope.launchOnUi(block: suspend CoroutineScope.() -> Unit): Job = launch(Dispatchers.Main, block = block)

/** Starts [block] on the IO dispatcher in this scope. */
fun CoroutineScope.launchOnWorkers(block: suspend CoroutineScope.() -> Unit): Job = launch(Dispatchers.IO, block = block)

/** Runs [block] on the Main dispatcher and returns its result. */
suspend fun <T> withMainContext(block: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.Main, block)

/** Starts [block] on the main thread in this scope. */
fun CoroutineScope.launchJob(block: suspend CoroutineScope.() -> Unit): Job = launch(Dispatchers.Main, block = block)

/** Starts [block] on the main thread in the fragment's lifecycle scope. */
fun androidx.fragment.app.Fragment.launchOnUi(block: suspend CoroutineScope.() -> Unit): Job = lifecycleScope.launch(Dispatchers.Main, block = block)

/** Starts [block] on the main thread in the scope of the item view's lifecycle owner. */
fun RecyclerView.ViewHolder.launchOnUi(block: suspend CoroutineScope.() -> Unit): Job = itemView.viewScope().launch(Dispatchers.Main, block = block)

/** Starts [block] on the IO dispatcher in the fragment's lifecycle scope. */
fun androidx.fragment.app.Fragment.launchOnWorkers(block: suspend CoroutineScope.() -> Unit): Job = lifecycleScope.launch(Dispatchers.IO, block = block)

/** Starts [block] on the IO dispatcher in the scope of the item view's lifecycle owner. */
fun RecyclerView.ViewHolder.launchOnWorkers(block: suspend CoroutineScope.() -> Unit): Job = itemView.viewScope().launch(Dispatchers.IO, block = block)

/** Starts [block] on the main thread in the fragment's lifecycle scope. */
fun androidx.fragment.app.Fragment.launchJob(block: suspend CoroutineScope.() -> Unit): Job = lifecycleScope.launch(Dispatchers.Main, block = block)

/** Starts [block] on the main thread in the scope of the item view's lifecycle owner. */
fun RecyclerView.ViewHolder.launchJob(block: suspend CoroutineScope.() -> Unit): Job = itemView.viewScope().launch(Dispatchers.Main, block = block)

/** Starts [block] in this scope, on the scope's own dispatcher. */
fun CoroutineScope.launchOnScope(block: suspend CoroutineScope.() -> Unit): Job = launch(block = block)

/** Runs [block] on the IO dispatcher and returns its result. */
suspend fun <T> onWorkers(block: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.IO, block)

/** Runs [action] once the view has been laid out: now if it already has been. */
fun View.runAfterLayout(action: () -> Unit) {
    if (isLaidOut && !isLayoutRequested) {
        action()
    } else {
        addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, l: Int, t: Int, r: Int, b: Int, ol: Int, ot: Int, or: Int, ob: Int) {
                v.removeOnLayoutChangeListener(this)
                action()
            }
        })
    }
}
