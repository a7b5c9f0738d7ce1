/*
 * Wraps one page of sell orders, with the goods and sellers they point to kept in maps keyed by id
 * strings. Validity rests entirely on SellOrder.prepareOrders, which gets the items and both maps.
 * Page turns the server's counts into a PageInfo for paging.
 */
package com.netease.buff.market.network.response

import api.BaseResponse
import app.paging.PageInfo
import com.netease.buff.market.model.BasicUser
import com.netease.buff.market.model.Goods
import com.netease.buff.market.model.SellOrder
import com.squareup.moshi.Json

/**
 * 在售订单列表的一页（我的在售、店铺在售、专区在售）
 */
class SellingOrdersResponse(
    @Json(name = "data") val ordersPage: Page
) : BaseResponse() {

    /** Same as [ordersPage]. */
    val page: Page get() = ordersPage

    /** Valid when every order, its goods and its seller are (see [SellOrder.prepareOrders]). */
    override fun isValid(): Boolean = SellOrder.prepareOrders(ordersPage.items, ordersPage.goodsInfos, ordersPage.users)

    /**
     * @property totalCountText 订单总数
     * @property totalValue 在售总价
     */
    data class Page(
        @Json(name = "items") val items: MutableList<SellOrder>,
        @Json(name = "total_count") val totalCountText: String,
        @Json(name = "goods_infos") val goodsInfos: MutableMap<String, Goods>,
        @Json(name = "user_infos") val users: MutableMap<String, BasicUser>,
        @Json(name = "total_amount") val totalValue: String? = null,
        @Json(name = "page_num") val pageNum: Int = 1,
        @Json(name = "total_page") val pageCount: Int = 1
    ) {
        // The total arrives as text; when it is not a plain integer (such as "12a"), the count of
        // orders on this page is used instead, so "12a" with 20 items gives 20.
        val totalCount: Int get() = totalCountText.toIntOrNull() ?: items.size

        // Rebuilt on each read from totalCount, pageNum and pageCount, so it follows the fallback
        // above.
        val pageInfo: PageInfo get() = PageInfo(totalCount, pageNum, pageCount)
    }
}
