package com.netease.buff.market.network.response

import api.BaseResponse
import app.paging.PageInfo
import com.netease.buff.market.model.RankItem
import com.squareup.moshi.Json

/**
 * A page of a goods' paint-wear ranking (`/api/market/paintwear_rank`).
 */
class PaintWearRankResponse(
    @Json(name = "data") val page: Page
) : BaseResponse(), PageInfo.Pageable<RankItem> {

    override val pageInfo: PageInfo get() = PageInfo(page.totalCount, page.pageNum, page.pageCount)

    override val items: List<RankItem> get() = page.items

    data class Page(
        @Json(name = "items") val items: List<RankItem>,
        @Json(name = "total_count") val totalCount: Int = items.size,
        @Json(name = "page_num") val pageNum: Int = 1,
        @Json(name = "total_page") val pageCount: Int = 1
    )
}
