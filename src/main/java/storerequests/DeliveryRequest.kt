package storerequests

import api.BaseResponse
import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.squareup.moshi.Json
import ui.dialog.FormEncoder

/**
 * Delivers the sold bill orders [billOrderIds] of [game]: the server sends the Steam trade offers
 * and answers with the offered assets and their trades.
 */
class DeliveryRequest(game: String, billOrderIds: List<String>) : ApiRequest<DeliveryResponse>(
    Method.POST, ApiEndpoints.manualPlusSellerSendOffer(), body = encodeBody(game, billOrderIds)
) {
    companion object {
        private fun encodeBody(game: String, billOrderIds: List<String>): ByteArray {
            val payload = mapOf("game" to game, "bill_orders" to billOrderIds)
            // JSON body, so the ids go as an array.
            return FormEncoder.converter().moshi().adapter(Map::class.java).toJson(payload).toByteArray()
        }
    }
}

/** The answer of [DeliveryRequest]. */
class DeliveryResponse(@Json(name = "data") val data: Data) : BaseResponse() {

    /** The assets offered, one per delivered bill order. */
    class Data(@Json(name = "assets") val assets: List<Asset> = emptyList())

    /** One offered asset: its bill order and the trade it was sent in (null if none yet). */
    class Asset(
        @Json(name = "bill_order_id") val billOrderId: String? = null,
        @Json(name = "trade_id") val tradeId: String? = null
    )

    override fun isValid(): Boolean = true
}
