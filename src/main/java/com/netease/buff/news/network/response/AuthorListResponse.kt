/*
 * Holds one page of authors as the server sends it; absent fields read as an empty list on page 1
 * of 1.
 */
package com.netease.buff.news.network.response

import api.BaseResponse
import com.netease.buff.news.model.Author
import com.squareup.moshi.Json

/** One page of the discovery feed's authors. */
data class AuthorListResponse(@Json(name = "data") val data: Page) : BaseResponse() {

    /**
     * Carries no total count, only the page number and the page total.
     */
    data class Page(
        @Json(name = "items") val items: List<Author> = emptyList(),
        @Json(name = "page_num") val pageNum: Int = 1,
        @Json(name = "total_page") val totalPage: Int = 1
    )
}
