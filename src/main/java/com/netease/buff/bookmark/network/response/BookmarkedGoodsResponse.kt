package com.netease.buff.bookmark.network.response

import api.BaseResponse
import app.paging.PageInfo
import com.netease.buff.bookmark.model.BookmarkedGoodsItem
import com.squareup.moshi.Json

/**
 * One page of the goods the user bookmarked, with their total count and value.
 */
class BookmarkedGoodsResponse(@Json(name = "data") val data: Page) : BaseResponse() {

    /**
     * @property total how many goods are bookmarked
     * @property totalPrice their total lowest sell price
     */
    data class Page(
        @Json(name = "items") val items: List<BookmarkedGoodsItem> = emptyList(),
        @Json(name = "total_count") val total: Int = 0,
        @Json(name = "total_amount") val totalPrice: String = "0",
        @Json(name = "page_num") val pageNum: Int = 1,
        @Json(name = "total_page") val totalPage: Int = 1
    ) {
        val pageInfo: PageInfo get() = PageInfo(total, pageNum, totalPage)
    }
}
