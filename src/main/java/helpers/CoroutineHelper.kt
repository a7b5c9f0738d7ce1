package helpers

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/** Runs work in [context], e.g. a screen's scope, so it ends with the screen. */
class CoroutineHelper(private val context: CoroutineContext) {

    private var debounceJob: Job? = null

    /**
     * Runs [block] after [delayMs], dropping the previous call still waiting or running; [onError]
     * runs instead when [block] throws.
     */
    fun debounce(delayMs: Long, block: suspend () -> Unit, onError: () -> Unit) {
        debounceJob?.cancel()
        debounceJob = CoroutineScope(context).launch {
            delay(delayMs)
            try {
                block()
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (e: Exception) {
                onError()
            }
        }
    }
}
