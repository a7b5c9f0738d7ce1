package com.netease.buff.market.network.response

import api.BaseResponse
import app.paging.PageInfo
import com.netease.buff.market.model.BillOrder
import com.netease.buff.market.model.Goods
import com.squareup.moshi.Json

/**
 * A page of the bill orders of the items the user rents out, with the totals over all of them.
 */
class RentOutBillOrderPageResponse(
    @Json(name = "data") val page: Page
) : BaseResponse(), PageInfo.Pageable<BillOrder> {

    /**
     * @property goodsInfos the goods of the orders, by goods id
     * @property statistics the totals over every rent-out order
     */
    class Page(
        @Json(name = "items") val items: List<BillOrder>,
        @Json(name = "goods_infos") val goodsInfos: Map<String, Goods>? = null,
        @Json(name = "total_count") val totalCount: Int = 0,
        @Json(name = "page_num") val pageNum: Int = 1,
        @Json(name = "total_page") val pageCount: Int = 1,
        @Json(name = "statistics") val statistics: Statistics = Statistics()
    )

    /**
     * @property incomeText the income of all rent-out orders
     * @property amountText the value of the items rented out
     * @property totalCount the number of rent-out orders
     */
    class Statistics(
        @Json(name = "income") val incomeText: String = "0",
        @Json(name = "amount") val amountText: String = "0",
        @Json(name = "total_count") val totalCount: Int = 0
    )

    /** The totals of [page]. */
    val statistics: Statistics get() = page.statistics

    override val pageInfo: PageInfo get() = PageInfo(page.totalCount, page.pageNum, page.pageCount)

    override val items: List<BillOrder> get() = page.items

    /** Binds each order to its goods; an order whose goods are missing makes the page invalid. */
    override fun isValid(): Boolean {
        val goodsInfos = page.goodsInfos ?: return page.items.isEmpty()
        for (order in page.items) {
            order.goods = goodsInfos[order.goodsId] ?: return false
        }
        return true
    }
}
