/*
 * Moshi decodes a page of match-list rows plus per-day match counts. The Pageable members forward
 * to the nested page, so the paging code sees the items and page info directly.
 */
package com.netease.buff.discovery.match.network.response

import api.BaseResponse
import app.paging.PageInfo
import com.netease.buff.discovery.match.model.MatchListItem
import com.squareup.moshi.Json

/** One page of a match list, with how many matches each day of it has. */
data class MatchListResponse(@Json(name = "data") val data: Page) : BaseResponse(), PageInfo.Pageable<MatchListItem> {

    val page: Page get() = data

    override val items: List<MatchListItem> get() = data.items

    override val pageInfo: PageInfo get() = PageInfo(data.totalCount, data.pageNum, data.totalPage)

    /**
     * Missing fields read as an empty page 1 of 1 with a count of 0.
     */
    data class Page(
        @Json(name = "items") val items: List<MatchListItem> = emptyList(),
        @Json(name = "date_counts") val dateCounts: List<MatchListItem.DateCount> = emptyList(),
        @Json(name = "page_num") val pageNum: Int = 1,
        @Json(name = "total_page") val totalPage: Int = 1,
        @Json(name = "total_count") val totalCount: Int = 0
    )
}
