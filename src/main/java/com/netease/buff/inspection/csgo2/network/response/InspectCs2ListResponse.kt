package com.netease.buff.inspection.csgo2.network.response

import api.BaseResponse
import app.paging.PageInfo
import com.netease.buff.inspection.csgo2.model.InspectItem
import com.netease.buff.market.model.Goods
import com.squareup.moshi.Json

/**
 * A page of the user's CS2 inspections (`/api/market/cs2_inspect`), with the goods the assets
 * are; each item gets its goods when the page is checked.
 */
class InspectCs2ListResponse(
    @Json(name = "data") val page: Page
) : BaseResponse(), PageInfo.Pageable<InspectItem> {

    override fun isValid(): Boolean {
        page.items.forEach { item -> item.goods = item.goodsId?.let { page.goodsInfos[it] } }
        return page.items.all { it.isValid() }
    }

    override val pageInfo: PageInfo get() = page.pageInfo

    override val items: List<InspectItem> get() = page.items

    data class Page(
        @Json(name = "items") val items: MutableList<InspectItem>,
        @Json(name = "goods_infos") val goodsInfos: Map<String, Goods> = emptyMap(),
        @Json(name = "page_num") val pageNum: Int = 1,
        @Json(name = "total_count") val totalCount: Int = items.size,
        @Json(name = "total_page") val totalPage: Int = 1
    ) {
        val pageInfo: PageInfo get() = PageInfo(totalCount, pageNum, totalPage)
    }
}
