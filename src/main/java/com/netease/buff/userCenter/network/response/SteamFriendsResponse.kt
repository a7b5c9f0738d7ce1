/*
 * Reads one page of the user's Steam friends and serves it through the pageable interface: the
 * items pass straight through, and the page counts become a PageInfo.
 */
package com.netease.buff.userCenter.network.response

import api.BaseResponse
import app.paging.PageInfo
import com.netease.buff.userCenter.model.SteamFriend
import com.squareup.moshi.Json

/** One page of the user's Steam friends. */
data class SteamFriendsResponse(@Json(name = "data") val page: Page) : BaseResponse(), PageInfo.Pageable<SteamFriend> {
    override val items: List<SteamFriend> get() = page.items
    override val pageInfo: PageInfo get() = page.pageInfo

    data class Page(
        @Json(name = "items") val items: List<SteamFriend> = emptyList(),
        @Json(name = "page_num") val pageNum: Int = 1,
        @Json(name = "total_page") val totalPage: Int = 1,
        @Json(name = "total_count") val totalCount: Int = 0
    ) {
        /**
         * Built as (total count, page number, total pages); a reply without counts gives 0 friends
         * on page 1 of 1.
         */
        val pageInfo: PageInfo get() = PageInfo(totalCount, pageNum, totalPage)
    }
}
