package preview

import com.netease.buff.core.BuffActivity
import com.netease.buff.core.network.OkResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.market.network.response.P2PSendOfferPreviewResponse
import pay.PayRequest

/**
 * The preview ([result]) of the buyer sending the trade offers of [request]: when the server
 * refuses it, the seller must send them.
 */
class TradeOfferPreview(
    val activity: BuffActivity,
    val request: PayRequest,
    val result: ValidatedResult<P2PSendOfferPreviewResponse>
) {
    /** The buyer may not send the offers; only the seller can. */
    val sellerMustSend: Boolean get() = result !is OkResult

    /** The buyer may send the offers, or ask the seller to send them instead. */
    val canRequestSeller: Boolean get() = result is OkResult

    /** The number of orders the offers are for. */
    val itemCount: Int get() = request.billOrderIds.size
}
