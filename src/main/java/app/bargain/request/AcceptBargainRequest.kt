package app.bargain.request

import app.bargain.BargainApi
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.market.network.response.BillOrderResponse
import ui.dialog.FormEncoder

/**
 * The seller accepts the bargain [bargainId]; the answer is the bill order it creates.
 * [buyerP2pEnabled] tells whether the buyer trades peer to peer, which decides how the seller
 * delivers afterwards; it is not sent.
 */
class AcceptBargainRequest(bargainId: String, val buyerP2pEnabled: Boolean) : ApiRequest<BillOrderResponse>(Method.POST, BargainApi.acceptBargainPath(), data = FormEncoder.encode(mapOf("bargain_id" to bargainId)).toByteArray())
