package extensions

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

/**
 * The scope that view-bound coroutines run in: the lifecycle of the view's owner, else the
 * activity's own scope, else a new main scope.
 */
fun View.viewScope(): CoroutineScope =
    findViewTreeLifecycleOwner()?.lifecycleScope ?: (context as? CoroutineScope) ?: MainScope()

/** Starts [block] on the main thread in this scope. */
fun CoroutineScope.launchOnUI(block: suspend CoroutineScope.() -> Unit): Job = launch(Dispatchers.Main, block = block)

/** Starts [block] on the main thread in the scope of the view's lifecycle owner. */
fun View.launchOnUI(block: suspend CoroutineScope.() -> Unit): Job = viewScope().launch(Dispatchers.Main, block = block)

/** Starts [block] on the main thread in this view's scope. */
fun View.launchOnMain(block: suspend CoroutineScope.() -> Unit): Job = viewScope().launch(Dispatchers.Main, block = block)

/** Starts [block] off the main thread (IO dispatcher) in this view's scope. */
fun View.launchInBackground(block: suspend CoroutineScope.() -> Unit): Job = viewScope().launch(Dispatchers.IO, block = block)

/** Starts [block] on the main thread in the scope of the item view's lifecycle owner. */
fun RecyclerView.ViewHolder.launchOnUI(block: suspend CoroutineScope.() -> Unit): Job = itemView.launchOnUI(block)

/** Starts [block] on the main thread in this scope. */
fun CoroutineScope.launchOnMain(block: suspend CoroutineScope.() -> Unit): Job = launch(Dispatchers.Main, block = block)

/** Starts [block] on the main thread in this scope. */
fun CoroutineScope.launchUI(block: suspend CoroutineScope.() -> Unit): Job = launch(Dispatchers.Main, block = block)

/** Starts [block] on the main thread in this scope. */
fun CoroutineScope.launchTask(block: suspend CoroutineScope.() -> Unit): Job = launch(Dispatchers.Main, block = block)

/** Starts [block] on the IO dispatcher in this scope. */
fun CoroutineScope.launchIO(block: suspend CoroutineScope.() -> Unit): Job = launch(Dispatchers.IO, block = block)

/**
 * Runs [block] in this scope; a failure stays in the returned [Deferred] (thrown by await) instead
 * of cancelling the scope.
 */
fun <T> CoroutineScope.asyncCatching(block: suspend CoroutineScope.() -> T): Deferred<T> =
    kotlinx.coroutines.SupervisorJob(coroutineContext[Job]).let { job -> async(job, block = block).also { job.complete() } }

/** Runs [block] on the IO dispatcher in this scope; its result is awaited from the returned [Deferred]. */
fun <T> CoroutineScope.asyncIO(block: suspend CoroutineScope.() -> T): Deferred<T> = async(Dispatchers.IO, block = block)

/** Runs [block] on the IO dispatcher in this scope; its result is awaited from the returned [Deferred]. */
fun <T> CoroutineScope.runAsync(block: suspend CoroutineScope.() -> T): Deferred<T> = async(Dispatchers.IO, block = block)

/** Runs [block] on the IO dispatcher in this scope; its result is awaited from the returned [Deferred]. */
fun <T> CoroutineScope.asyncTask(block: suspend CoroutineScope.() -> T): Deferred<T> = async(Dispatchers.IO, block = block)

/** Runs [block] on the IO dispatcher and returns its result. */
suspend fun <T> withIOContext(block: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.IO, block)

/** Runs [block] on the IO dispatcher and returns its result. */
suspend fun <T> withIO(block: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.IO, block)

/** Starts [block] on the main thread in the scope of the view's lifecycle owner. */
fun View.launchOnView(block: suspend CoroutineScope.() -> Unit): Job = viewScope().launch(Dispatchers.Main, block = block)

/** Starts [block] on the main thread in the fragment's lifecycle scope. */
fun androidx.fragment.app.Fragment.launchOnUI(block: suspend CoroutineScope.() -> Unit): Job = lifecycleScope.launch(Dispatchers.Main, block = block)

/** Starts [block] on the main thread in the fragment's lifecycle scope. */
fun androidx.fragment.app.Fragment.launchOnMain(block: suspend CoroutineScope.() -> Unit): Job = lifecycleScope.launch(Dispatchers.Main, block = block)

/** Starts [block] on the main thread in the scope of the item view's lifecycle owner. */
fun RecyclerView.ViewHolder.launchOnMain(block: suspend CoroutineScope.() -> Unit): Job = itemView.viewScope().launch(Dispatchers.Main, block = block)

/** Starts [block] on the main thread in the fragment's lifecycle scope. */
fun androidx.fragment.app.Fragment.launchUI(block: suspend CoroutineScope.() -> Unit): Job = lifecycleScope.launch(Dispatchers.Main, block = block)

/** Starts [block] on the main thread in the scope of the item view's lifecycle owner. */
fun RecyclerView.ViewHolder.launchUI(block: suspend CoroutineScope.() -> Unit): Job = itemView.viewScope().launch(Dispatchers.Main, block = block)

/** Starts [block] on the main thread in the fragment's lifecycle scope. */
fun androidx.fragment.app.Fragment.launchTask(block: suspend CoroutineScope.() -> Unit): Job = lifecycleScope.launch(Dispatchers.Main, block = block)

/** Starts [block] on the main thread in the scope of the item view's lifecycle owner. */
fun RecyclerView.ViewHolder.launchTask(block: suspend CoroutineScope.() -> Unit): Job = itemView.viewScope().launch(Dispatchers.Main, block = block)

/** Starts [block] on the IO dispatcher in the fragment's lifecycle scope. */
fun androidx.fragment.app.Fragment.launchIO(block: suspend CoroutineScope.() -> Unit): Job = lifecycleScope.launch(Dispatchers.IO, block = block)

/** Starts [block] on the IO dispatcher in the scope of the item view's lifecycle owner. */
fun RecyclerView.ViewHolder.launchIO(block: suspend CoroutineScope.() -> Unit): Job = itemView.viewScope().launch(Dispatchers.IO, block = block)

/** Runs [block] on the IO dispatcher in the fragment's lifecycle scope; its result is awaited from the [Deferred]. */
fun <T> androidx.fragment.app.Fragment.asyncIO(block: suspend CoroutineScope.() -> T): Deferred<T> = lifecycleScope.async(Dispatchers.IO, block = block)

/** Runs [block] on the IO dispatcher in the fragment's lifecycle scope; its result is awaited from the [Deferred]. */
fun <T> androidx.fragment.app.Fragment.runAsync(block: suspend CoroutineScope.() -> T): Deferred<T> = lifecycleScope.async(Dispatchers.IO, block = block)

/** Runs [block] on the IO dispatcher in the fragment's lifecycle scope; its result is awaited from the [Deferred]. */
fun <T> androidx.fragment.app.Fragment.asyncTask(block: suspend CoroutineScope.() -> T): Deferred<T> = lifecycleScope.async(Dispatchers.IO, block = block)
