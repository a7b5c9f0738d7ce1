package com.netease.buff.market.network.response

import api.BaseResponse
import app.paging.PageInfo
import com.netease.buff.market.model.BuyOrder
import com.squareup.moshi.Json

/**
 * A page of the user's buy orders.
 */
data class MarketGoodsBuyOrdersResponse(@Json(name = "data") val data: Data) : BaseResponse(), PageInfo.Pageable<BuyOrder> {

    /** The page, as the buy-order lists name it. */
    val page: Data get() = data

    override val pageInfo: PageInfo get() = PageInfo(data.totalCount, data.pageNum, data.totalPage)

    override val items: List<BuyOrder> get() = data.buyOrders

    /**
     * @property pendingCount the items all the user's pending buy orders still wait for
     * @property pendingAmount what those items cost at their orders' prices
     */
    data class Data(
        @Json(name = "items") val buyOrders: List<BuyOrder> = emptyList(),
        @Json(name = "total_count") val totalCount: Int = 0,
        @Json(name = "page_num") val pageNum: Int = 1,
        @Json(name = "total_page") val totalPage: Int = 1,
        @Json(name = "pending_count") val pendingCount: Int = 0,
        @Json(name = "pending_amount") val pendingAmount: String = "0"
    )
}
