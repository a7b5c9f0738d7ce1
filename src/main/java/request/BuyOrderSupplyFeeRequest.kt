package request

import app.endpoints.ApiEndpoints
import com.netease.buff.buyOrder.network.response.BuyOrderSupplyFeeResponse
import com.netease.buff.core.network.GameApiRequest
import http.NameValuePair

/**
 * The fee for supplying [count] items to the buy order [buyOrderId] of [game] at [price], with
 * the fee discount coupons [couponIds].
 */
class BuyOrderSupplyFeeRequest(
    game: String,
    buyOrderId: String,
    price: String,
    count: Int,
    couponIds: List<String>
) : GameApiRequest<BuyOrderSupplyFeeResponse>(
    url = ApiEndpoints.buyOrderSupplyFee(),
    params = listOfNotNull(
        NameValuePair("buy_order_id", buyOrderId),
        NameValuePair("price", price),
        NameValuePair("num", count),
        couponIds.takeIf { it.isNotEmpty() }?.let { NameValuePair("coupon_ids", it.joinToString(",")) }
    ).toTypedArray(),
    gameId = game
)
