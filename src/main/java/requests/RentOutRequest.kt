package requests

import app.endpoints.ApiEndpoints
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder

/**
 * The lessor hands the rented-out item of rent order [rentOrderId] over: the order moves on to
 * delivery.
 */
class RentOutRequest(rentOrderId: String) : ApiRequest<BasicJsonResponse>(
    Method.POST, ApiEndpoints.rentOrderToDeliver(),
    body = FormEncoder.encode(mapOf("rent_order_id" to rentOrderId)).toByteArray()
)
