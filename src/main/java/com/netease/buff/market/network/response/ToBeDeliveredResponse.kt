package com.netease.buff.market.network.response

import api.BaseResponse
import app.paging.PageInfo
import com.netease.buff.market.model.BillOrder
import com.squareup.moshi.Json

/** The sold (or rented-out) orders that wait for the seller to deliver. */
data class ToBeDeliveredResponse(
    @Json(name = "data") val data: Page
) : BaseResponse(), PageInfo.Pageable<BillOrder> {

    data class Page(
        @Json(name = "items") val items: List<BillOrder> = emptyList(),
        @Json(name = "goods_infos") val goodsInfos: Map<String, com.netease.buff.market.model.Goods> = emptyMap(),
        @Json(name = "page_num") val pageNum: Int = 1,
        @Json(name = "total_page") val totalPage: Int = 1,
        @Json(name = "total_count") val totalCount: Int = 0
    )

    /** Attaches each order's goods from [Page.goodsInfos], which the delivery rows show. */
    override fun isValid(): Boolean = super.isValid().also { data.items.forEach { it.goods = data.goodsInfos[it.goodsId] } }

    override val pageInfo: PageInfo get() = PageInfo(data.totalCount, data.pageNum, data.totalPage)

    override val items: List<BillOrder> get() = data.items
}
