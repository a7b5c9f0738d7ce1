/*
 * Holds one page of video snippets as plain news items; absent fields give an empty page 1 of 1.
 */
package com.netease.buff.news.network.response

import api.BaseResponse
import com.netease.buff.news.model.News
import com.squareup.moshi.Json

/** One page of the discovery feed's video snippets. */
data class DiscoveryVideoListResponse(@Json(name = "data") val data: Page) : BaseResponse() {

    /**
     * No total count is sent, only the page number and the page total.
     */
    data class Page(
        @Json(name = "items") val items: List<News> = emptyList(),
        @Json(name = "page_num") val pageNum: Int = 1,
        @Json(name = "total_page") val totalPage: Int = 1
    )
}
