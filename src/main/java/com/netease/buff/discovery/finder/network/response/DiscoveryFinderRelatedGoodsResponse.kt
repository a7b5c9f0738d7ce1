/*
 * Exposes one page of goods linked from a discovery post in the Pageable shape that list fragments
 * consume.
 */
package com.netease.buff.discovery.finder.network.response

import api.BaseResponse
import app.paging.PageInfo
import com.netease.buff.market.model.MarketGoodsPreviewItem
import com.squareup.moshi.Json

/** The goods linked from a discovery post, as one page of a list. */
data class DiscoveryFinderRelatedGoodsResponse(@Json(name = "data") val data: Page) : BaseResponse(), PageInfo.Pageable<MarketGoodsPreviewItem> {

    override val items: List<MarketGoodsPreviewItem> get() = data.items

    /**
     * Built from the page's count and numbers; maxPageItems takes no part in it.
     */
    override val pageInfo: PageInfo get() = PageInfo(data.totalCount, data.currentPage, data.totalPages)

    /**
     * The defaults turn missing fields into an empty first page out of one.
     */
    data class Page(
        @Json(name = "total_count") val totalCount: Int = 0,
        @Json(name = "page_num") val currentPage: Int = 1,
        @Json(name = "page_size") val maxPageItems: Int = 0,
        @Json(name = "total_page") val totalPages: Int = 1,
        @Json(name = "items") val items: List<MarketGoodsPreviewItem> = emptyList()
    )
}
