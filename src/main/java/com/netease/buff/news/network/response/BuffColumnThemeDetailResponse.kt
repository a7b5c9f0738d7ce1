package com.netease.buff.news.network.response

import api.BaseResponse
import app.paging.PageInfo
import com.netease.buff.news.model.BuffNews

/** A page of a column's articles as the column screen lists them. */
class BuffColumnThemeDetailResponse(val response: ColumnThemeDetailResponse) : BaseResponse(), PageInfo.Pageable<BuffNews> {

    override val items: List<BuffNews> = response.page.items.map { it.toBuffNews() }

    override val pageInfo: PageInfo
        get() = PageInfo(response.page.totalCount, response.page.pageNum, response.page.totalPage)
}
