/*
 * Wraps one page of sent bargains as PageInfo.Pageable, mapping the nested page's fields to
 * pageInfo and items.
 */
package com.netease.buff.userCenter.network.response

import api.BaseResponse
import app.paging.PageInfo
import com.netease.buff.market.model.bargains.Bargain
import com.squareup.moshi.Json

/** A page of the bargains the user has sent as a buyer. */
data class BargainsSentResponse(
    @Json(name = "data") val page: Page
) : BaseResponse(), PageInfo.Pageable<Bargain> {

    /**
     * Missing fields default to no items on page 1 of 1, with a total of 0.
     */
    data class Page(
        @Json(name = "items") val items: List<Bargain> = emptyList(),
        @Json(name = "page_num") val pageNum: Int = 1,
        @Json(name = "total_page") val totalPage: Int = 1,
        @Json(name = "total_count") val totalCount: Int = 0
    )

    /**
     * The order is total count, page number, page count; for example, 45 bargains on page 2 of 3
     * give PageInfo(45, 2, 3).
     */
    override val pageInfo: PageInfo get() = PageInfo(page.totalCount, page.pageNum, page.totalPage)

    override val items: List<Bargain> get() = page.items
}
