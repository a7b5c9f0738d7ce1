/*
 * Parses one page of a category's emojis from "data" and derives the pager's PageInfo from the
 * page fields.
 */
package com.netease.buff.emoji.network.response

import api.BaseResponse
import app.paging.PageInfo
import com.netease.buff.emoji.model.EmojiItem
import com.squareup.moshi.Json

/** One page of the emojis of a category. */
data class EmojiListResponse(@Json(name = "data") val page: Page) : BaseResponse() {

    data class Page(
        @Json(name = "items") val items: List<EmojiItem> = emptyList(),
        @Json(name = "page_num") val pageNum: Int = 1,
        @Json(name = "total_page") val totalPage: Int = 1,
        @Json(name = "total_count") val totalCount: Int = 0
    ) {
        /**
         * Recomputed on each read; absent page fields give page 1 of 1 and a total of 0, whatever
         * the items hold.
         */
        val pageInfo: PageInfo get() = PageInfo(totalCount, pageNum, totalPage)
    }
}
