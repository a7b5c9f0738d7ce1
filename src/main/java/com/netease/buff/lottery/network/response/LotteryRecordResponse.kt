/*
 * Maps the lottery record endpoint's JSON to the paging contract: the items and page counters are
 * read from the nested data object, with no transformation.
 */
package com.netease.buff.lottery.network.response

import api.BaseResponse
import app.paging.PageInfo
import com.netease.buff.lottery.model.LotteryRecordItem
import com.squareup.moshi.Json

/** One page of the user's lottery record. */
data class LotteryRecordResponse(@Json(name = "data") val data: Page) : BaseResponse(), PageInfo.Pageable<LotteryRecordItem> {

    override val items: List<LotteryRecordItem> get() = data.items

    /**
     * Built fresh on each read from the page's counters; when the JSON omits them, the defaults
     * report page 1 of 1 with a count of 0.
     */
    override val pageInfo: PageInfo get() = PageInfo(data.totalCount, data.pageNum, data.totalPage)

    data class Page(
        @Json(name = "items") val items: List<LotteryRecordItem> = emptyList(),
        @Json(name = "page_num") val pageNum: Int = 1,
        @Json(name = "total_page") val totalPage: Int = 1,
        @Json(name = "total_count") val totalCount: Int = 0
    )
}
