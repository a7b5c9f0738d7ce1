package jobs

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Runs the search screen's background work in [context]: a new debounced job cancels the one
 * still waiting or running.
 */
class SearchJobs(private val context: CoroutineContext) {

    private var job: Job? = null

    /**
     * Runs [block] after [delayMillis] unless another call comes first; [onError] runs instead of
     * the rest of [block] when it throws.
     */
    fun launchDebounced(delayMillis: Long, block: suspend CoroutineScope.() -> Unit, onError: suspend CoroutineScope.() -> Unit) {
        job?.cancel()
        job = CoroutineScope(context).launch {
            delay(delayMillis)
            try {
                block()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                onError()
            }
        }
    }
}
