/*
 * Builds a non-cancelable buyer-info dialog and picks where the partner's Steam info comes from,
 * based on the trade stage. For lessor-initiated rent-out and seller-send, the info comes from the
 * local cache, with a network fetch when it is missing. For seller-accept, it comes from the
 * page's trade data. Each path that has the info resumes the continuation with the result of
 * P2PTradeImpl.showBuyerInfo. Buyer-side, rent-in and batch stages throw, and any other stage does
 * nothing, leaving the continuation suspended.
 */
package pay.internal

import com.netease.buff.databinding.BuyerInfoDialogBinding
import app.pay.ActivityHost
import app.pay.P2PTradeStage
import app.pay.P2PTradeState
import android.view.LayoutInflater
import billorder.OrderGroupSource
import com.netease.buff.core.BuffActivity
import com.netease.buff.market.model.P2PTradePartnerSteamInfo
import com.netease.buff.market.model.P2PTradePartnerSteamInfoDisplay
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import ui.dialog.DialogBuilderHelper
import com.netease.buff.widget.util.pay.pageContract.TradeContract

internal class BuyerInfoConfirmStateCoroutine(private val host: ActivityHost, private val state: P2PTradeState, private val continuation: CancellableContinuation<ConfirmResult>) {
    suspend operator fun invoke(activity: BuffActivity) {
        val launchableContext = activity.launchableContext
        val binding = BuyerInfoDialogBinding.inflate(LayoutInflater.from(launchableContext))


        // setCancelable(false) stops the back key and outside taps from closing the dialog, so it
        // closes only from code.
        val dialog = DialogBuilderHelper.builder(launchableContext).setView(binding.root).setCancelable(false).create()
        // BuyerInfoDismissCoroutine is launched before the stage is checked, so it runs for every
        // stage, including the ones that throw.
        host.launch(BuyerInfoDismissCoroutine(binding)::invoke)

        when (state.stage) {
            P2PTradeStage.RENT_OUT_LESSOR_INITIATED, P2PTradeStage.SELLER_SEND -> {
                val info = P2PTradePartnerSteamInfo.cache()[state.ids[0]]
                val display = info?.display()
                if (display != null) {
                    continuation.resume(P2PTradeImpl.showBuyerInfo(host, state, binding, display, dialog))
                } else {
                    // Partner info is not cached yet: fetch it, with a retry action bound to the dialog
                    val runnable = BuyerInfoLaunchRunnable(state, host, continuation, binding, dialog)
                    host.launch(BuyerInfoRetryCoroutine(binding, runnable)::invoke)
                    // run() only hands the fetch to MainThread.post, so the result arrives after
                    // this method returns.
                    runnable.run()
                }
            }

            P2PTradeStage.SELLER_ACCEPT -> {
                // Both casts throw ClassCastException if the page is not a TradeContract or the
                // trade data is not an AcceptTrade source.
                val billOrder = (state.page as TradeContract).tradeData(state.tradeIds[0])
                val acceptTradeSource = billOrder as OrderGroupSource.AcceptTrade
                val display = P2PTradePartnerSteamInfoDisplay.from(acceptTradeSource.partner())

                continuation.resume(P2PTradeImpl.showBuyerInfo(host, state, binding, display, dialog))
            }

            P2PTradeStage.BUYER_INITIATED, P2PTradeStage.RENT_IN_TENANT_INITIATED, P2PTradeStage.RENT_IN_TENANT_RETURN_INITIATED, P2PTradeStage.BUYER_ACCEPT, P2PTradeStage.BATCH -> throw IllegalStateException("this branch should've been filtered")

            else -> {}
        }
    }
}
