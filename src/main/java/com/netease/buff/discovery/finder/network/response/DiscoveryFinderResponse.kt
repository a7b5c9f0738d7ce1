/*
 * Exposes one page of discovery feed rows in the Pageable shape that list fragments consume.
 */
package com.netease.buff.discovery.finder.network.response

import api.BaseResponse
import app.paging.PageInfo
import com.netease.buff.discovery.finder.model.DiscoveryFinderItem
import com.squareup.moshi.Json

/** One page of discovery feed rows (articles, snippets and the author, contract, show and match rows). */
data class DiscoveryFinderResponse(@Json(name = "data") val data: Page) : BaseResponse(), PageInfo.Pageable<DiscoveryFinderItem> {

    /**
     * Another name for data; both return the same Page.
     */
    val content: Page get() = data

    override val items: List<DiscoveryFinderItem> get() = data.items

    /**
     * Built from the server's total count, current page and page total.
     */
    override val pageInfo: PageInfo get() = PageInfo(data.totalCount, data.pageNum, data.totalPage)

    /**
     * The defaults turn missing fields into an empty first page out of one.
     */
    data class Page(
        @Json(name = "items") val items: MutableList<DiscoveryFinderItem> = mutableListOf(),
        @Json(name = "page_num") val pageNum: Int = 1,
        @Json(name = "total_page") val totalPage: Int = 1,
        @Json(name = "total_count") val totalCount: Int = 0
    )
}
