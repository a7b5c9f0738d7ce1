/*
 * Decodes one page of a shop's sell orders and exposes it through PageInfo.Pageable, so a paged
 * list reads items and pageInfo straight off the response. isValid hands the orders and the goods
 * and user maps to SellOrder.prepareOrders.
 */
package com.netease.buff.market.network.response

import api.BaseResponse
import app.paging.PageInfo
import com.netease.buff.market.model.BasicUser
import com.netease.buff.market.model.Goods
import com.netease.buff.market.model.SellOrder
import com.squareup.moshi.Json

/**
 * 店铺（用户主页）在售或在租订单的一页
 */
class ShopSellingOrderResponse(
    @Json(name = "data") val page: Page
) : BaseResponse(), PageInfo.Pageable<SellOrder> {

    /** Valid when every order, its goods and its seller are (see [SellOrder.prepareOrders]). */
    override fun isValid(): Boolean = SellOrder.prepareOrders(page.items, page.goodsInfos, page.users)

    /**
     * Rebuilt on each read; pageNum and pageCount default to 1, which describes a single page.
     */
    override val pageInfo: PageInfo get() = PageInfo(page.totalCount, page.pageNum, page.pageCount)

    /**
     * The same list as page.items, seen read-only.
     */
    override val items: List<SellOrder> get() = page.items

    /**
     * By the defaults, missing goods_infos or user_infos become empty maps, and a missing
     * total_count falls back to this page's item count.
     */
    data class Page(
        @Json(name = "items") val items: MutableList<SellOrder>,
        @Json(name = "goods_infos") val goodsInfos: MutableMap<String, Goods> = mutableMapOf(),
        @Json(name = "user_infos") val users: MutableMap<String, BasicUser> = mutableMapOf(),
        @Json(name = "total_count") val totalCount: Int = items.size,
        @Json(name = "page_num") val pageNum: Int = 1,
        @Json(name = "total_page") val pageCount: Int = 1
    )
}
