/*
 * Parses one page of user shows and hands it to the paging list as display items, with its counts
 * as the page info.
 */
package com.netease.buff.usershow.network.response

import api.BaseResponse
import app.paging.PageInfo
import com.netease.buff.usershow.network.model.DisplayUserShowItem
import com.netease.buff.usershow.network.model.UserShowItem
import com.squareup.moshi.Json

/** One page of user shows; the list shows each as a [DisplayUserShowItem]. */
data class UserShowListResponse(@Json(name = "data") val data: Page) : BaseResponse(), PageInfo.Pageable<DisplayUserShowItem> {

    /**
     * Each read maps list anew, so it returns fresh display items every time and nothing set on
     * them outlives the read.
     */
    override val items: List<DisplayUserShowItem> get() = data.list.map { it.toDisplayItem() }

    override val pageInfo: PageInfo get() = PageInfo(data.totalCount, data.pageNum, data.totalPage)

    /**
     * Missing fields give one empty page: no shows, page 1 of 1, count 0.
     */
    data class Page(
        @Json(name = "items") val list: List<UserShowItem> = emptyList(),
        @Json(name = "page_num") val pageNum: Int = 1,
        @Json(name = "total_page") val totalPage: Int = 1,
        @Json(name = "total_count") val totalCount: Int = 0
    )
}
