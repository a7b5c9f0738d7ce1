package com.netease.buff.market.network.response

import api.BaseResponse
import app.paging.PageInfo
import com.netease.buff.market.model.AssetInfo
import com.squareup.moshi.Json

/**
 * The recent deals of one goods (`/api/market/goods/bill_order`): one page of finished orders.
 */
class MarketGoodsOrdersResponse(
    @Json(name = "data") val data: Data
) : BaseResponse(), PageInfo.Pageable<MarketGoodsOrdersResponse.Data.Item> {

    /** All deals come in one page. */
    override val pageInfo: PageInfo get() = PageInfo(data.items.size, 1, 1)


    override val items: List<Data.Item> get() = data.items

    data class Data(
        @Json(name = "items") val items: List<Item>
    ) {
        /**
         * One deal: the asset sold, its price, the kind of order ([type], see `orders.OrderType`)
         * and when it finished ([updatedAt], seconds).
         */
        data class Item(
            @Json(name = "goods_id") val goodsId: String,
            @Json(name = "asset_info") val assetInfo: AssetInfo,
            @Json(name = "price") val price: String,
            @Json(name = "type") val type: String? = null,
            @Json(name = "updated_at") val updatedAt: Long = 0L
        )
    }
}
