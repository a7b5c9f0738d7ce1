/*
 * Previews the creation of a buy order by POSTing a form body. The response type is the same
 * PayPreCheckResponse that PayPreCheckRequest2 uses for auction listings. steamId is sent both in
 * the body and as the accountKey.
 */
package app.market.request

import app.endpoints.ApiEndpoints
import app.trade.state.BuyOrderSource
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.market.model.SpecificType
import com.netease.buff.market.network.response.PayPreCheckResponse
import ui.dialog.FormEncoder

class BuyOrderPayPreCheckRequest(
    game: String, goodsId: String, price: String, count: Int,
    specific: List<SpecificType>, source: BuyOrderSource?, oldBuyOrderId: String?,
    steamId: String
) : ApiRequest<PayPreCheckResponse>(
    method = Method.POST,
    endPoint = ApiEndpoints.buyOrderCreatePreview(),
    bodyParams = buildBody(game, goodsId, price, count, specific, source, oldBuyOrderId, steamId),
    accountKey = steamId
) {
    companion object {
        private fun buildBody(
            game: String, goodsId: String, price: String, count: Int,
            specific: List<SpecificType>, source: BuyOrderSource?, oldBuyOrderId: String?,
            steamId: String
        ): ByteArray {
            // These six keys are always sent; specific goes to FormEncoder as a list, and count as
            // an Int.
            val body: MutableMap<String, Any> = mutableMapOf(
                "goods_id" to goodsId,
                "game" to game,
                "price" to price,
                "num" to count,
                "specific" to specific,
                "steamid" to steamId
            )

            // source is added only when the source, its value and non-blank text all exist, so a
            // value of "  " leaves the key out.
            source?.value?.let { value ->
                if (!value.isBlank()) {
                    body["source"] = value
                }
            }

            // Only a non-blank old buy order id is sent, so an empty string behaves like null.
            if (oldBuyOrderId != null && !oldBuyOrderId.isBlank()) {
                body["old_buy_order_id"] = oldBuyOrderId
            }

            return FormEncoder.encode(body).toByteArray(Charsets.UTF_8)
        }
    }
}
