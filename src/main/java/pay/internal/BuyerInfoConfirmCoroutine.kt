/*
 * Fetches the trade partner's Steam info for the first id in the state and, on success, shows it
 * in the buyer-info dialog and resumes the waiting continuation with the result of
 * P2PTradeImpl.showBuyerInfo. On a MessageResult it launches BuyerInfoFailureAction to show the
 * error and returns without resuming, leaving the continuation suspended.
 */
package pay.internal

import com.netease.buff.databinding.BuyerInfoDialogBinding
import app.endpoints.OkResult
import app.market.request.BillOrderBatchPartnerSteamInfoRequest
import app.pay.ActivityHost
import app.pay.P2PTradeParams
import app.pay.P2PTradeState
import androidx.appcompat.app.AlertDialog
import com.netease.buff.core.network.MessageResult
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import util.normalizeDisplay

internal class BuyerInfoConfirmCoroutine(private val state: P2PTradeState, private val host: ActivityHost, private val continuation: CancellableContinuation<ConfirmResult>, private val binding: BuyerInfoDialogBinding, private val dialog: AlertDialog) {
    suspend operator fun invoke() {
        // Only the first id is requested, and the response map is read back with that same key.
        val pageId = state.ids[0]
        val request = BillOrderBatchPartnerSteamInfoRequest(listOf(pageId), P2PTradeParams.requestParam(state.tradePage))
        val result = request.seed()
        val partnerInfo = when (result) {
            is MessageResult -> {
                host.launch(BuyerInfoFailureAction(binding, result)::invoke)
                return
            }

            is OkResult -> result.data.partnerInfos[pageId]
        }

        // The !! throws if the response map has no entry for pageId.
        val display = normalizeDisplay(partnerInfo!!.display())
        continuation.resume(P2PTradeImpl.showBuyerInfo(host, state, binding, display, dialog))
    }
}
