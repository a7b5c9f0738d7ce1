/*
 * Exposes one decoded page of social messages to the paging list: the items and page counters are
 * read straight from the nested Page on each access, with nothing copied or cached.
 */
package com.netease.buff.messenger.network.response

import api.BaseResponse
import app.paging.PageInfo
import com.netease.buff.messenger.network.model.SocialMessage
import com.squareup.moshi.Json

/** One page of the user's social messages (comments or likes). */
data class SocialMessagesResponse(@Json(name = "data") val data: Page) : BaseResponse(), PageInfo.Pageable<SocialMessage> {

    override val items: List<SocialMessage> get() = data.items

    /**
     * PageInfo takes the total count, then the page number, then the total pages; fields missing
     * from the JSON fall back to Page's defaults of page 1 of 1 and a count of 0.
     */
    override val pageInfo: PageInfo get() = PageInfo(data.totalCount, data.pageNum, data.totalPage)

    data class Page(
        @Json(name = "items") val items: List<SocialMessage> = emptyList(),
        @Json(name = "page_num") val pageNum: Int = 1,
        @Json(name = "total_page") val totalPage: Int = 1,
        @Json(name = "total_count") val totalCount: Int = 0
    )
}
