/*
 * Wraps a BookmarkedNewsResponse and exposes its items as BuffNews, passing paging info and
 * validity checks through to the wrapped response.
 */
package com.netease.buff.bookmark.network.response

import com.netease.buff.news.model.BuffNews
import com.squareup.moshi.JsonClass
import api.BaseResponse
import app.paging.PageInfo

@JsonClass(generateAdapter = true)
data class BuffBookmarkedNewsResponse(
    val resp: BookmarkedNewsResponse
) : BaseResponse(), PageInfo.Pageable<BuffNews> {
    /**
     * The mapping runs once, when the object is constructed, rather than on each access.
     */
    override val items: List<BuffNews> = resp.data.items.map { it.toBuffNews() }

    override val pageInfo: PageInfo
        get() = resp.pageInfo

    override fun isValid() = resp.isValid()
}
