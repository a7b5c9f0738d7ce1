package com.netease.buff.bargain.network.response

import api.BaseResponse
import app.paging.PageInfo
import com.netease.buff.bargain.network.model.BargainMessageItem
import com.squareup.moshi.Json

/**
 * The quick messages offered for one [app.bargain.BargainMessageMode], a page of them when the
 * templates awaiting review are listed.
 */
data class BargainMessageResponse(
    @Json(name = "data") val data: Data
) : BaseResponse(), PageInfo.Pageable<BargainMessageItem> {

    data class Data(
        @Json(name = "items") val items: List<BargainMessageItem> = emptyList(),
        @Json(name = "page_num") val pageNum: Int = 1,
        @Json(name = "total_page") val totalPage: Int = 1,
        @Json(name = "total_count") val totalCount: Int = 0
    )

    override val pageInfo: PageInfo get() = PageInfo(data.totalCount, data.pageNum, data.totalPage)

    override val items: List<BargainMessageItem> get() = data.items
}
