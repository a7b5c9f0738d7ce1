/*
 * Posts a new bargain message as form data. The caller's mode is mapped to message_type in the
 * same way as in the message list request.
 */
package app.bargain.request

import app.bargain.BargainApi
import app.bargain.BargainMessageMode
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder

/**
 * Modes other than buyer, seller and batch order are sent verbatim.
 */
class SendBargainMessageRequest(text: String, bargainMessageMode: String) : ApiRequest<BasicJsonResponse>(Method.POST, BargainApi.createBuyerMessagePath(), data = FormEncoder.encode(mutableMapOf("text" to text, "message_type" to when (bargainMessageMode) {
    BargainMessageMode.Buyer.value -> BargainMessageMode.Buyer.value
    // Batch-order messages share the seller message type.
    BargainMessageMode.Seller.value, BargainMessageMode.SellerBatchOrder.value -> BargainMessageMode.Seller.value
    else -> bargainMessageMode
})).toByteArray())
