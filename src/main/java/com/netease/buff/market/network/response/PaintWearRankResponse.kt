package com.netease.buff.market.network.response

import api.BaseResponse
import app.paging.PageInfo
import com.netease.buff.market.model.RankItem
import com.netease.buff.market.model.BasicUser
import com.netease.buff.market.model.Goods
import com.squareup.moshi.Json

/**
 * A page of a goods' paint-wear ranking (`/api/market/paintwear_rank`).
 */
class PaintWearRankResponse(
    @Json(name = "data") val page: Page
) : BaseResponse(), PageInfo.Pageable<RankItem> {

    override val pageInfo: PageInfo get() = PageInfo(page.totalCount, page.pageNum, page.pageCount)

    override val items: List<RankItem> get() = page.items

    /** The ranked items of this page. */
    val rankItems: List<RankItem> get() = page.items

    /** The user's own items in the ranking. */
    val rankInfo: RankInfo get() = page.rankInfo ?: RankInfo()

    /**
     * The user's own items in the ranking ([ranks]), with the goods ([goodsInfos]) and users
     * ([userInfos]) they name, keyed by id.
     */
    data class RankInfo(
        @Json(name = "ranks") val ranks: List<RankItem> = emptyList(),
        @Json(name = "goods_infos") val goodsInfos: Map<String, Goods> = emptyMap(),
        @Json(name = "user_infos") val userInfos: Map<String, BasicUser> = emptyMap()
    )

    data class Page(
        @Json(name = "items") val items: List<RankItem>,
        @Json(name = "total_count") val totalCount: Int = items.size,
        @Json(name = "page_num") val pageNum: Int = 1,
        @Json(name = "total_page") val pageCount: Int = 1,
        @Json(name = "rank_info") val rankInfo: RankInfo? = null
    )
}
