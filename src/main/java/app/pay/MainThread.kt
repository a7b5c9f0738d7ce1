package app.pay

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Runs pay-flow steps that are started from plain callbacks on the main thread.
 */
object MainThread {
    private val scope = CoroutineScope(Dispatchers.Main)

    fun post(block: suspend () -> Unit): Job = scope.launch { block() }
}
