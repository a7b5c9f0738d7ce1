/*
 * Holds one decoded page of market goods and serves it to the pager; the page is valid only when
 * every goods passes its own check.
 */
package com.netease.buff.market.network.response

import api.BaseResponse
import app.paging.PageInfo
import com.netease.buff.market.model.MarketGoods
import com.squareup.moshi.Json

/**
 * A page of market goods (`/api/market/goods`).
 */
class MarketGoodsResponse(
    @Json(name = "data") val page: Page
) : BaseResponse(), PageInfo.Pageable<MarketGoods> {

    /** Valid when every goods is; invalid goods would break the list rows. */
    override fun isValid(): Boolean = page.items.all { it.isValid() }

    override val pageInfo: PageInfo get() = page.pageInfo

    /**
     * The page's own mutable list, not a copy.
     */
    override val items: List<MarketGoods> get() = page.items

    /**
     * Missing counts fall back to the item count, so 20 items with no counts read as one full
     * page, PageInfo(20, 1, 1).
     */
    data class Page(
        @Json(name = "items") val items: MutableList<MarketGoods>,
        @Json(name = "page_num") val pageNum: Int = 1,
        @Json(name = "page_size") val pageSize: Int = items.size,
        @Json(name = "total_count") val totalCount: Int = items.size,
        @Json(name = "total_page") val totalPage: Int = 1
    ) {
        val pageInfo: PageInfo get() = PageInfo(totalCount, pageNum, totalPage)
    }
}
