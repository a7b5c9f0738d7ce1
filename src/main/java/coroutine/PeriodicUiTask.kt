package coroutine

import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * A task run on the main thread from [start] until [stop]: [runOnUI] does the work (and its own
 * waits); [stop] cancels it. Starting a running task does nothing.
 */
abstract class PeriodicUiTask {
    private val scope = MainScope()
    private var job: Job? = null

    /** The task's work, run on the main thread. */
    abstract suspend fun runOnUI()

    /** Starts [runOnUI] unless it is running. */
    fun start() {
        if (job?.isActive == true) return
        job = scope.launch { runOnUI() }
    }

    /** Cancels the running [runOnUI], if any. */
    fun stop() {
        job?.cancel()
        job = null
    }
}
