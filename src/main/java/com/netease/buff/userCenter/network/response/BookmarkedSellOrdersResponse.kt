package com.netease.buff.userCenter.network.response

import api.BaseResponse
import app.paging.PageInfo
import com.netease.buff.market.model.BasicUser
import com.netease.buff.market.model.Goods
import com.netease.buff.market.model.SellOrder
import com.squareup.moshi.Json

/**
 * One page of the sell orders the user bookmarked, with their total count and value.
 */
class BookmarkedSellOrdersResponse(@Json(name = "data") val data: Page) : BaseResponse() {

    val page: Page get() = data

    /** Valid when every order, its goods and its seller are (see [SellOrder.prepareOrders]). */
    override fun isValid(): Boolean = SellOrder.prepareOrders(data.items, data.goodsInfos, data.users)

    /**
     * @property totalPrice the bookmarked orders' total price
     * @property hasAnnouncement the page carries an announcement of its own
     */
    data class Page(
        @Json(name = "items") val items: MutableList<SellOrder>,
        @Json(name = "goods_infos") val goodsInfos: MutableMap<String, Goods> = mutableMapOf(),
        @Json(name = "user_infos") val users: MutableMap<String, BasicUser> = mutableMapOf(),
        @Json(name = "total_count") val totalCount: Int = 0,
        @Json(name = "total_amount") val totalPrice: String = "0",
        @Json(name = "has_announcement") val hasAnnouncement: Boolean = false,
        @Json(name = "page_num") val pageNum: Int = 1,
        @Json(name = "total_page") val totalPage: Int = 1
    ) {
        val pageInfo: PageInfo get() = PageInfo(totalCount, pageNum, totalPage)
    }
}
