/*
 * Sets or clears a sell order's seller reserve price. A null or blank price posts only the game
 * and order id to the unset path, and any other value posts all three fields to the set path.
 */
package app.bargain.request

import app.bargain.BargainApi
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder

class SetReservePriceRequest(gameId: String, sellOrderId: String, sellerReservePrice: String?) : ApiRequest<BasicJsonResponse>(Method.POST, if (sellerReservePrice.isNullOrBlank()) BargainApi.unsetSellerReservePricePath() else BargainApi.setSellerReservePricePath(), data = FormEncoder.encode(if (sellerReservePrice.isNullOrBlank()) mapOf("game" to gameId, "sell_order_id" to sellOrderId) else mapOf("game" to gameId, "sell_order_id" to sellOrderId, "seller_reserve_price" to sellerReservePrice)).toByteArray())
