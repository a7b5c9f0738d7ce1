package com.netease.buff.usershow.network.response

import api.BaseResponse
import app.paging.PageInfo
import com.netease.buff.usershow.network.model.DisplayUserShowLineItem

/**
 * A page of viewed user shows laid out in lines ([page]), with the response they came from
 * ([userShowsResponse]), whose goods and authors fill the shows in.
 */
class BrowseHistoryUserShowLineResponse(val page: Page, val userShowsResponse: BrowsedUserShowsResponse) : BaseResponse(),
    PageInfo.Pageable<DisplayUserShowLineItem> {

    override val items: List<DisplayUserShowLineItem> get() = page.items

    override val pageInfo: PageInfo get() = page.pageInfo

    /** The lines of a page, counted in lines; [hasMore] tells whether another page follows. */
    class Page(override val items: List<DisplayUserShowLineItem>) : PageInfo.Pageable<DisplayUserShowLineItem> {
        var pageNum: Int = 1
        var pageSize: Int = 0
        var totalCount: Int = 0
        var hasMore: Boolean = false

        override val pageInfo: PageInfo
            get() = PageInfo(totalCount, pageNum, if (hasMore) pageNum + 1 else pageNum)
    }
}
