package com.netease.buff.news.ui.activity.browseHistory

import api.BaseResponse
import app.paging.PageInfo
import com.netease.buff.news.model.BuffNews
import com.netease.buff.news.network.response.BrowsedNewsResponse

/** A page of the reading history as the history list shows it. */
class BuffBrowsedNewsResponse(val response: BrowsedNewsResponse) : BaseResponse(), PageInfo.Pageable<BuffNews> {

    /** Converted once, so the list can mark its items (e.g. with the search text). */
    val newsList: List<BuffNews> = response.data.items.map { it.toBuffNews() }

    override val items: List<BuffNews> get() = newsList

    override val pageInfo: PageInfo
        get() = PageInfo(response.data.totalCount, response.data.pageNum, response.data.totalPage)
}
