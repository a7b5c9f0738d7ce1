/*
 * Ends the confirmation for supply pages: it finishes the host activity unless the page is
 * MULTI_SUPPLY, then dismisses the dialog and resumes the continuation with SUCCESS.
 */
package pay.internal

import app.pay.ActivityHost
import app.pay.P2PTradeState
import app.pay.TradePage
import androidx.appcompat.app.AlertDialog
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

internal class ConfirmSkipAction(
    private val state: P2PTradeState,
    private val host: ActivityHost,
    private val dialog: AlertDialog,
    private val continuation: CancellableContinuation<ConfirmResult>,
) {
    fun finishConfirm() {
        // For the two pages that use this action, SUPPLY finishes the host while MULTI_SUPPLY
        // keeps it open.
        if (state.tradePage != TradePage.MULTI_SUPPLY) {
            host.finish()
        }
        dialog.dismiss()
        continuation.resume(ConfirmResult.SUCCESS)
    }
}
