/*
 * POSTs existing sell orders to the sell-order change preview endpoint. The form-encoded body
 * holds the game, the order list and skip_check_rent. The timeout grows with the number of orders.
 */
package app.market.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.TimeoutRetryPolicy
import com.netease.buff.market.network.request.ListingPreviewRequestSellOrderInfo
import com.netease.buff.market.network.response.SellingPreviewResponse
import ui.dialog.FormEncoder

class SellOrderPreviewRequest(
    sellOrders: List<ListingPreviewRequestSellOrderInfo>? = null,
    game: String,
    skipCheckRent: Boolean = false,
) : ApiRequest<SellingPreviewResponse>(
    Method.POST,
    ApiEndpoints.sellOrderChangePreview(),
    body = buildBody(sellOrders, game, skipCheckRent),
) {


    companion object {
        /**
         * Adds no order_type or steamid, and a null sellOrders is still put in the map under
         * sell_orders.
         */
        private fun buildBody(
            sellOrders: List<ListingPreviewRequestSellOrderInfo>?,
            game: String,
            skipCheckRent: Boolean,
        ) =
            FormEncoder.encode(
                mapOf<String, Any?>(
                    "game" to game,
                    "sell_orders" to sellOrders,
                    "skip_check_rent" to skipCheckRent,
                )
            ).toByteArray()
    }


    init {
        // 10 orders give 15000 + 10 * 500 = 20000 ms, and a null list gives 15000 ms.
        retryPolicy = TimeoutRetryPolicy(15 * 1000 + (sellOrders?.size ?: 0) * 500)
    }

}
