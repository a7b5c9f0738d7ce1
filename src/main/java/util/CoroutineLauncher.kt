package util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/**
 * Starts the app's coroutines: UI work on the main thread in the caller's scope, requests and
 * other blocking work on the IO dispatcher.
 */
object CoroutineLauncher {

    /** The scope for work that belongs to no screen; it lives as long as the process. */
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /** Starts [block] on the main thread in [scope] (the app scope when none is given). */
    fun launch(scope: CoroutineScope = appScope, block: suspend CoroutineScope.() -> Unit): Job =
        scope.launch(Dispatchers.Main, block = block)

    /** Starts [block] in the app scope on [context]. */
    fun launch(context: CoroutineContext, block: suspend CoroutineScope.() -> Unit): Job =
        appScope.launch(context, block = block)

    /** Starts [block] on the main thread in [scope]. */
    fun start(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit): Job = launch(scope, block)

    /** Starts [block] on the main thread in [scope]. */
    fun runInScope(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit): Job = launch(scope, block)

    /** Starts [block] on the main thread in [scope]. */
    fun launchInScope(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit): Job = launch(scope, block)

    /** Starts [block] on the main thread in [scope]; the returned job lets the caller cancel it. */
    fun launchTracked(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit): Job = launch(scope, block)

    /** Runs [block] on the IO dispatcher in [scope]; its result is awaited from the [Deferred]. */
    fun <T> async(scope: CoroutineScope, block: suspend CoroutineScope.() -> T): Deferred<T> =
        scope.async(Dispatchers.IO, block = block)

    /** Runs [block] in the app scope on [context]; its result is awaited from the [Deferred]. */
    fun <T> async(context: CoroutineContext, block: suspend CoroutineScope.() -> T): Deferred<T> =
        appScope.async(context, block = block)

    /** Runs [block] on the IO dispatcher in [scope]; its result is awaited from the [Deferred]. */
    fun <T> asyncInScope(scope: CoroutineScope, block: suspend CoroutineScope.() -> T): Deferred<T> = async(scope, block)

    /** Runs [block] on the IO dispatcher and returns its result. */
    suspend fun <T> withIo(block: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.IO, block)

    /** Runs [block] on the IO dispatcher and returns its result. */
    suspend fun <T> withResult(block: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.IO, block)

    /** Runs [block] on the IO dispatcher and returns its result. */
    suspend fun <T> await(block: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.IO, block)

    /** Runs [block] in a child scope that ends when all its children end, and returns its result. */
    suspend fun <T> withScope(block: suspend CoroutineScope.() -> T): T = coroutineScope(block)
}
