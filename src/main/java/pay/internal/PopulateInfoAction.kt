/*
 * Decides how the buyer-info dialog ends, based on the trade page. Batched delivery and supply
 * pages show a guide over the dialog content through JaltaVikHelper and pass it the action that
 * later closes the dialog and resumes the continuation. History pages and the delivery-accept page
 * close the dialog and resume with SUCCESS at once. Pages listed as never showing buyer info
 * throw, and unlisted pages do nothing.
 */
package pay.internal

import com.netease.buff.databinding.BuyerInfoDialogBinding
import app.pay.ActivityHost
import app.pay.P2PTradeState
import app.pay.TradePage
import androidx.appcompat.app.AlertDialog
import app.jaltavik.JaltaVikHelper
import com.netease.buff.market.model.P2PTradePartnerSteamInfoDisplay
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

internal class PopulateInfoAction(
    private val state: P2PTradeState,
    private val host: ActivityHost,
    private val display: Ref.ObjectRef<P2PTradePartnerSteamInfoDisplay>,
    private val binding: BuyerInfoDialogBinding,
    private val dialog: AlertDialog,
    private val continuation: CancellableContinuation<ConfirmResult>,
) {
    fun showPopulateInfo() {
        when (state.tradePage) {
            TradePage.TRADE_CENTER_DELIVERY_BATCHED_FOR_RENT,
            TradePage.TRADE_CENTER_DELIVERY_BATCHED_FOR_SELL,
            -> {
                // The guide takes a callback instead of returning a result, so the continuation
                // stays suspended until dismissAndResume is called.
                JaltaVikHelper.showGuide(host, display.element, binding.content, ConfirmDismissAction(host, dialog, continuation, state)::dismissAndResume)
            }

            TradePage.MULTI_SUPPLY,
            TradePage.SUPPLY,
            -> {
                JaltaVikHelper.showGuide(host, display.element, binding.content, ConfirmSkipAction(state, host, dialog, continuation)::finishConfirm)
            }

            TradePage.RENT_OUT_HISTORY,
            TradePage.RENT_IN_HISTORY_RETURN,
            TradePage.SELL_HISTORY,
            -> {
                dialog.dismiss()
                continuation.resume(ConfirmResult.SUCCESS)
            }

            // Unlike the history pages, this page also launches a coroutine to close the info
            // popup before the dialog is dismissed.
            TradePage.TRADE_CENTER_DELIVERY_ACCEPT -> {
                host.launch(ClearPopupInfoCoroutine(state)::invoke)
                dialog.dismiss()
                continuation.resume(ConfirmResult.SUCCESS)
            }

            TradePage.SELL,
            TradePage.LEASE,
            TradePage.RENT_IN_HISTORY,
            TradePage.SELL_BOOKMARKED,
            TradePage.SELL_STORE,
            TradePage.GOODS_DETAILS,
            TradePage.BUY_HISTORY,
            TradePage.BUY_HISTORY_LIST,
            TradePage.BATCH_PURCHASE,
            TradePage.TRADE_CENTER_RETRIEVAL_ACCEPT,
            TradePage.TRADE_CENTER_BATCHED,
            -> {
                throw IllegalStateException("trying to show buyer info on page ${state.tradePage}")
            }
            else -> {}
        }
    }
}
