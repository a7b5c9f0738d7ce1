/*
 * Reads one page of wiki items from the reply's "data" object and hands its items and page numbers
 * to the pager through Pageable.
 */
package com.netease.buff.discovery.wiki.dota2.network.response

import api.BaseResponse
import com.squareup.moshi.Json
import app.paging.PageInfo

/** One page of wiki items (a search, or the items of a hero). */
data class Dota2WikiItemsResponse(@Json(name = "data") val page: Page) : BaseResponse(), PageInfo.Pageable<Dota2WikiResponse.Dota2WikiItem> {

    /**
     * Built anew on each read from the nested Page, in the order total count, page number, page
     * count.
     */
    override val pageInfo: PageInfo get() = PageInfo(page.totalCount, page.pageNum, page.pageCount)

    override val items: List<Dota2WikiResponse.Dota2WikiItem> get() = page.items

    /**
     * Missing paging fields mean a single page: page 1 of 1, with a total count equal to the
     * number of items received.
     */
    data class Page(
        @Json(name = "items") val items: List<Dota2WikiResponse.Dota2WikiItem> = emptyList(),
        @Json(name = "total_count") val totalCount: Int = items.size,
        @Json(name = "page_num") val pageNum: Int = 1,
        @Json(name = "total_page") val pageCount: Int = 1
    )
}
