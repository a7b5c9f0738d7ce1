package coroutine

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
fun CoroutineScope.launchCoroutine(block: suspend CoroutineScope.() -> Unit): Job = launch(Dispatchers.Main, block = block)

/** Starts [block] on the main thread in [scope]. */
@JvmName("launchCoroutineIn")
fun launchCoroutine(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit): Job =
    scope.launch(Dispatchers.Main, block = block)

/** Starts [block] on the main thread in the fragment's lifecycle scope. */
fun androidx.fragment.app.Fragment.launchCoroutine(block: suspend CoroutineScope.() -> Unit): Job = lifecycleScope.launch(Dispatchers.Main, block = block)

/** Starts [block] on the main thread in the scope of the item view's lifecycle owner. */
fun RecyclerView.ViewHolder.launchCoroutine(block: suspend CoroutineScope.() -> Unit): Job = itemView.viewScope().launch(Dispatchers.Main, block = block)
