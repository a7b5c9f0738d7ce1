package util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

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
