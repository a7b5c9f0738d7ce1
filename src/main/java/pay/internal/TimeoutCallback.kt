/*
 * Resumes the continuation with FINALE when it is called after the lifecycle scope has stopped
 * being active; while the scope is active it does nothing.
 */
package pay.internal

import androidx.lifecycle.LifecycleCoroutineScope
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.isActive

internal class TimeoutCallback(private val lifecycleScope: LifecycleCoroutineScope, private val continuation: CancellableContinuation<ConfirmResult>) {
    /**
     * elapsed is never read; only the state of the scope decides the outcome.
     */
    fun onElapsed(elapsed: Long) {
        val scopeActive = lifecycleScope.isActive
        if (!scopeActive) {
            continuation.resume(ConfirmResult.FINALE)
        }
    }

}
