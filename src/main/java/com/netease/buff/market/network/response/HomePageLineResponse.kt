package com.netease.buff.market.network.response

import api.BaseResponse
import app.paging.PageInfo
import com.netease.buff.market.model.HomePageLineItem

/**
 * The market home page laid out in list lines (headers, grid rows of goods, dividers), with the
 * [homePageResponse] it was built from. It is made on the device, not sent by the server.
 */
class HomePageLineResponse(
    val page: Page,
    val homePageResponse: HomePageResponse
) : BaseResponse(), PageInfo.Pageable<HomePageLineItem> {

    override val pageInfo: PageInfo get() = PageInfo(page.totalCount, page.pageNum, page.totalPage)

    override val items: List<HomePageLineItem> get() = page.items

    /** One page of lines; the counts are in lines, not goods. */
    class Page(val items: List<HomePageLineItem>) {
        var pageNum: Int = 1
        var pageSize: Int = items.size
        var totalCount: Int = items.size
        var totalPage: Int = 1
    }
}
