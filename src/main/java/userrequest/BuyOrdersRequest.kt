package userrequest

import com.netease.buff.core.ApiUrlBuilder
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.market.network.response.MarketGoodsBuyOrdersResponse
import http.NameValuePair

/**
 * A page of the user's buy orders of [game]; with [orderId] only that buy order.
 */
class BuyOrdersRequest(
    game: String,
    page: Int,
    pageSize: Int,
    orderId: String? = null
) : ApiRequest<MarketGoodsBuyOrdersResponse>(
    Method.GET,
    ApiUrlBuilder.url("/api/market/buy_order/mine"),
    params = listOfNotNull(
        NameValuePair("game", game),
        NameValuePair("page_num", page),
        NameValuePair("page_size", pageSize),
        orderId?.let { NameValuePair("id", it) }
    ).toTypedArray()
)
