/*
 * Sends the buy preview as a POST with a UTF-8 form body built by buildBody; the Steam id goes
 * both in the body and as the request's account key.
 */
package app.market.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.market.network.response.PayPreCheckResponse
import ui.dialog.FormEncoder

/**
 * Preview before buying one sell order (also when buying out an auction); the answer carries the
 * prompt to show before the pay page.
 */
class GoodsBuyPreCheckRequest(
    game: String, sellOrderId: String, price: String, couponId: String?,
    buyForAuctionBuyout: Boolean, isAuctionBuy: Boolean, auctionBillOrderId: String?,
    steamId: String
) : ApiRequest<PayPreCheckResponse>(
    method = Method.POST,
    endPoint = ApiEndpoints.goodsBuyPreview(),
    bodyParams = buildBody(game, sellOrderId, price, couponId, buyForAuctionBuyout, isAuctionBuy, auctionBillOrderId, steamId),
    accountKey = steamId
) {
    companion object {
        private fun buildBody(
            game: String, sellOrderId: String, price: String, couponId: String?,
            buyForAuctionBuyout: Boolean, isAuctionBuy: Boolean, auctionBillOrderId: String?,
            steamId: String
        ): ByteArray {
            // These four fields are always sent; mutableMapOf keeps insertion order, so they lead
            // the encoded body.
            val body: MutableMap<String, Any> = mutableMapOf(
                "game" to game,
                "sell_order_id" to sellOrderId,
                "price" to price,
                "steamid" to steamId
            )
            // Each optional key is added only when it is set: a null id or a false flag leaves its
            // key out rather than sending false; e.g. a buyout with no coupon and no bill order id
            // adds only auction_buyout=true.
            couponId?.let { body["coupon_id"] = it }
            if (buyForAuctionBuyout) body["auction_buyout"] = true
            if (isAuctionBuy) body["auction_buy"] = true
            auctionBillOrderId?.let { body["auction_bill_order_id"] = it }
            return FormEncoder.encode(body).toByteArray(Charsets.UTF_8)
        }
    }
}
