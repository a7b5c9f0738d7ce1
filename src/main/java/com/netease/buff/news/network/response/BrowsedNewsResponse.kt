package com.netease.buff.news.network.response

import api.BaseResponse
import com.netease.buff.news.model.News
import com.squareup.moshi.Json

/** One page of the articles and snippets the user read, newest first. */
data class BrowsedNewsResponse(@Json(name = "data") val data: Page) : BaseResponse() {

    data class Page(
        @Json(name = "items") val items: List<News> = emptyList(),
        @Json(name = "page_num") val pageNum: Int = 1,
        @Json(name = "total_page") val totalPage: Int = 1,
        @Json(name = "total_count") val totalCount: Int = 0
    )
}
