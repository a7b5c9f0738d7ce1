package com.netease.buff.usershow.network.response

import api.BaseResponse
import app.paging.PageInfo
import com.netease.buff.usershow.network.model.DisplayUserShowItem

/**
 * A loaded page of user shows ([response]) as the thumbnail list shows it: its items are built once,
 * so what the list fills in on them stays; [extra] holds the paging state of the page.
 */
class DisplayMarketUserShowsResponse(val response: UserShowListResponse) : BaseResponse(), PageInfo.Pageable<DisplayUserShowItem> {

    override val items: List<DisplayUserShowItem> = response.items

    override val pageInfo: PageInfo get() = response.pageInfo

    val extra: Extra = Extra(Paging(response.data.pageNum, response.data.totalCount))

    /** The paging state: [cursor] is the number of the page, [total] the number of shows in all. */
    data class Paging(val cursor: Int, val total: Int)

    class Extra(val paging: Paging)
}
