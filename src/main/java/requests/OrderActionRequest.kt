package requests

import app.endpoints.ApiEndpoints
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder

/**
 * The buyer of bill order [billOrderId] asks its seller to send the trade offer.
 */
class OrderActionRequest(billOrderId: String) : ApiRequest<BasicJsonResponse>(
    Method.POST, ApiEndpoints.billOrderAskSellerToSendOffer(),
    body = FormEncoder.encode(mapOf("bill_order_id" to billOrderId)).toByteArray()
)
