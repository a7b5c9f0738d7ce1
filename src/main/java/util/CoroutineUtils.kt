package util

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

/** Runs [block] on the IO dispatcher in this scope; its result is awaited from the returned [Deferred]. */
fun <T> CoroutineScope.asyncCall(block: suspend CoroutineScope.() -> T): Deferred<T> = async(Dispatchers.IO, block = block)

/** Runs [block] on the IO dispatcher in this scope; its result is awaited from the returned [Deferred]. */
fun <T> CoroutineScope.launchAsync(block: suspend CoroutineScope.() -> T): Deferred<T> = async(Dispatchers.IO, block = block)

/** Runs [block] in a child scope that ends when all its children end, and returns its result. */
suspend fun <T> runInScope(block: suspend CoroutineScope.() -> T): T = coroutineScope(block)

/** Starts [block] on the main thread in the scope of the view's lifecycle owner. */
fun View.launchInView(block: suspend CoroutineScope.() -> Unit): Job = viewScope().launch(Dispatchers.Main, block = block)

/** Runs [block] on the IO dispatcher in the fragment's lifecycle scope; its result is awaited from the [Deferred]. */
fun <T> androidx.fragment.app.Fragment.asyncCall(block: suspend CoroutineScope.() -> T): Deferred<T> = lifecycleScope.async(Dispatchers.IO, block = block)

/** Runs [block] on the IO dispatcher in the fragment's lifecycle scope; its result is awaited from the [Deferred]. */
fun <T> androidx.fragment.app.Fragment.launchAsync(block: suspend CoroutineScope.() -> T): Deferred<T> = lifecycleScope.async(Dispatchers.IO, block = block)

/** Coroutine helpers in the static form some callers use (`CoroutineUtils.delay(100L)`). */
object CoroutineUtils {

    /** Suspends for [millis] without blocking the thread. */
    suspend fun delay(millis: Long) = kotlinx.coroutines.delay(millis)

    /** Suspends for [millis] without blocking the thread. */
    suspend fun sleep(millis: Long) = kotlinx.coroutines.delay(millis)

    /** Starts [block] on the main thread in [scope]. */
    fun launch(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit): Job =
        scope.launch(Dispatchers.Main, block = block)

    /** Runs [block] on the IO dispatcher in [scope]; its result is awaited from the [Deferred]. */
    fun <T> async(scope: CoroutineScope, block: suspend CoroutineScope.() -> T): Deferred<T> =
        scope.async(Dispatchers.IO, block = block)
}
