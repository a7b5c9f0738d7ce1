/*
 * Wraps the start of BuyerInfoConfirmCoroutine in a Runnable, so the same fetch can be run
 * directly and also handed to BuyerInfoRetryCoroutine.
 */
package pay.internal

import com.netease.buff.databinding.BuyerInfoDialogBinding
import app.pay.ActivityHost
import app.pay.MainThread
import app.pay.P2PTradeState
import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.CancellableContinuation

internal class BuyerInfoLaunchRunnable(private val state: P2PTradeState, private val host: ActivityHost, private val continuation: CancellableContinuation<ConfirmResult>, private val binding: BuyerInfoDialogBinding, private val dialog: AlertDialog) : Runnable {
    override fun run() {
        MainThread.post {
            // invoke() is a suspend function, so the block passed to MainThread.post runs as a
            // suspending lambda.
            BuyerInfoConfirmCoroutine(state, host, continuation, binding, dialog).invoke()
        }
    }
}
