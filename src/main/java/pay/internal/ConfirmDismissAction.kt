/*
 * Ends the confirmation for batched delivery pages: it launches ClearPopupCoroutine to close the
 * info popup, dismisses the dialog, then resumes the continuation with SUCCESS.
 */
package pay.internal

import app.pay.ActivityHost
import app.pay.P2PTradeState
import androidx.appcompat.app.AlertDialog
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

internal class ConfirmDismissAction(
    private val host: ActivityHost,
    private val dialog: AlertDialog,
    private val continuation: CancellableContinuation<ConfirmResult>,
    private val state: P2PTradeState,
) {
    fun dismissAndResume() {
        host.launch(ClearPopupCoroutine(state)::invoke)
        dialog.dismiss()
        // A CancellableContinuation throws if resumed twice, so no other path may resume it after
        // this one.
        continuation.resume(ConfirmResult.SUCCESS)
    }
}
