package request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.market.network.response.GoodsItemDetailResponse
import http.NameValuePair

/**
 * The details of the asset [assetId] ([classId], [instanceId]) of the goods [goodsId] in [game]
 * (app id [appId]); [sellOrderId] or [auctionOrderId] name the order it is listed in, if any.
 */
class GoodsItemDetailRequest(
    goodsId: String,
    game: String,
    assetId: String,
    instanceId: String,
    classId: String,
    appId: String,
    sellOrderId: String?,
    auctionOrderId: String?
) : ApiRequest<GoodsItemDetailResponse>(
    Method.GET,
    ApiEndpoints.itemDetail(),
    listOfNotNull(
        NameValuePair("goods_id", goodsId),
        NameValuePair("game", game),
        NameValuePair("assetid", assetId),
        NameValuePair("instanceid", instanceId),
        NameValuePair("classid", classId),
        NameValuePair("appid", appId),
        sellOrderId?.let { NameValuePair("sell_order_id", it) },
        auctionOrderId?.let { NameValuePair("auction_order_id", it) }
    ).toTypedArray()
)
