package ui.dialog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Runs [runSession] on the main thread from [start] until it returns or [stop] is called. A
 * second [start] ends the running session first.
 */
abstract class SessionRunner {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private var job: Job? = null

    /** One session: shows, polls, and returns when there is nothing more to do. */
    protected abstract suspend fun runSession()

    fun start() {
        job?.cancel()
        job = scope.launch { runSession() }
    }

    fun stop() {
        job?.cancel()
        job = null
    }

    /** Stops for good; the runner can't be started again. */
    fun release() {
        stop()
        scope.cancel()
    }
}
