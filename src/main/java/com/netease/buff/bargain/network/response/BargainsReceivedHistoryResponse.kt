/*
 * The decoded body lives in Data, and the response serves it to a pager as PageInfo.Pageable,
 * passing the items on unchanged and its page figures as a PageInfo.
 */
package com.netease.buff.bargain.network.response

import api.BaseResponse
import app.paging.PageInfo
import com.netease.buff.market.model.bargains.Bargain
import com.squareup.moshi.Json

/** A page of the bargains the seller has received and dealt with. */
data class BargainsReceivedHistoryResponse(
    @Json(name = "data") val data: Data
) : BaseResponse(), PageInfo.Pageable<Bargain> {

    /**
     * Absent fields fall back to an empty first page of one.
     */
    data class Data(
        @Json(name = "items") val items: List<Bargain> = emptyList(),
        @Json(name = "page_num") val pageNum: Int = 1,
        @Json(name = "total_page") val totalPage: Int = 1,
        @Json(name = "total_count") val totalCount: Int = 0
    )

    override val pageInfo: PageInfo get() = PageInfo(data.totalCount, data.pageNum, data.totalPage)

    override val items: List<Bargain> get() = data.items
}
