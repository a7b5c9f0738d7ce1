/*
 * Models a paged list of bookmarked news, wrapping a Data payload whose items and paging counters
 * are exposed through PageInfo.Pageable. Validity checks pass from the response down to Data. Data
 * requires the item list to pass checkList and every counter to be non-negative.
 */
package com.netease.buff.bookmark.network.response

import com.netease.buff.bookmark.model.BookmarkedNews
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import api.BaseResponse
import ue.UniqueIdentifiable
import app.paging.PageInfo
import cw.Validator

@JsonClass(generateAdapter = true)
data class BookmarkedNewsResponse(
    @Json(name = "data")
    val data: Data
) : BaseResponse(), PageInfo.Pageable<BookmarkedNews> {
    @JsonClass(generateAdapter = true)
    data class Data(
        @Json(name = "items")
        val items: List<BookmarkedNews>,
        @Json(name = "page_num")
        val pageNum: Int,
        @Json(name = "page_size")
        val pageSize: Int,
        @Json(name = "total_count")
        val totalCount: Int,
        @Json(name = "total_page")
        val totalPage: Int
    ) : UniqueIdentifiable {
        override fun isValid(): Boolean = Validator.run {
            // The range 0..Int.MAX_VALUE accepts zero, so a response with page_num 0 or
            // total_count 0 still passes these counter checks.
            checkList("items", items) &&
            checkInRange("page_num", pageNum, 0..Int.MAX_VALUE) && checkInRange("page_size", pageSize, 0..Int.MAX_VALUE) &&
            checkInRange("total_count", totalCount, 0..Int.MAX_VALUE) && checkInRange("total_page", totalPage, 0..Int.MAX_VALUE)
        }
    }

    override val items: List<BookmarkedNews>
        get() = data.items

    /**
     * Arguments are passed as totalCount, pageNum, totalPage in that order; pageSize is not used
     * for paging.
     */
    override val pageInfo: PageInfo
        get() = PageInfo(data.totalCount, data.pageNum, data.totalPage)

    override fun isValid(): Boolean = data.isValid()
}
