package com.netease.buff.market.network.response

import api.BaseResponse
import app.paging.PageInfo
import com.netease.buff.market.model.BasicUser
import com.netease.buff.market.model.Goods
import com.netease.buff.market.model.SellOrder
import com.squareup.moshi.Json

/**
 * A page of the sell orders of one goods (`/api/market/goods/sell_order`), with the goods and the
 * sellers the orders point at.
 */
class MarketGoodsSellOrderResponse(
    @Json(name = "data") val page: Page
) : BaseResponse(), PageInfo.Pageable<SellOrder> {

    /** The same page; some callers read it as `data`. */
    val data: Page get() = page

    /** Valid when every order, its goods and its seller are (see [SellOrder.prepareOrders]). */
    override fun isValid(): Boolean = SellOrder.prepareOrders(page.items, page.goodsInfos, page.users)

    override val pageInfo: PageInfo get() = page.pageInfo

    override val items: List<SellOrder> get() = page.items

    data class Page(
        @Json(name = "items") val items: MutableList<SellOrder>,
        @Json(name = "goods_infos") val goodsInfos: MutableMap<String, Goods> = mutableMapOf(),
        @Json(name = "user_infos") val users: MutableMap<String, BasicUser> = mutableMapOf(),
        @Json(name = "page_num") val pageNum: Int = 1,
        @Json(name = "page_size") val pageSize: Int = items.size,
        @Json(name = "total_count") val totalCount: Int = items.size,
        @Json(name = "total_page") val totalPage: Int = 1
    ) {
        val pageInfo: PageInfo get() = PageInfo(totalCount, pageNum, totalPage)
    }
}
