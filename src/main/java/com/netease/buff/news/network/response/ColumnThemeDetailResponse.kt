package com.netease.buff.news.network.response

import api.BaseResponse
import com.netease.buff.news.model.News
import com.squareup.moshi.Json

/** One page of the articles of a column, with the column itself. */
data class ColumnThemeDetailResponse(@Json(name = "data") val page: Page) : BaseResponse() {

    data class Page(
        @Json(name = "topic") val theme: Theme? = null,
        @Json(name = "items") val items: List<News> = emptyList(),
        @Json(name = "page_num") val pageNum: Int = 1,
        @Json(name = "total_page") val totalPage: Int = 1,
        @Json(name = "total_count") val totalCount: Int = 0
    )

    /** A column: its title and cover picture. */
    data class Theme(
        @Json(name = "id") val id: String,
        @Json(name = "title") val title: String? = null,
        @Json(name = "cover") val cover: String? = null
    )
}
