package com.netease.buff.market.network.response

import api.BaseResponse
import app.paging.PageInfo
import com.netease.buff.core.model.config.PromptTextConfig
import com.netease.buff.market.model.BackpackItem
import com.netease.buff.market.model.Goods
import com.squareup.moshi.Json

/**
 * 背包（已购入、暂存在平台的物品）的一页，附带列表上方的提示
 */
class BackpackResponse(
    @Json(name = "data") val page: Page
) : BaseResponse(), PageInfo.Pageable<BackpackItem> {

    /** The notice shown above the list, if the page brings one. */
    val notice: ResponseNotice? get() = page.notice

    /** The prompt shown with the notice, if any. */
    val noticePrompt: PromptTextConfig? get() = page.noticePrompt

    /** Keeps the items whose goods are known and binds each to its goods. */
    override fun isValid(): Boolean {
        page.items.retainAll { item -> page.goodsInfos[item.goodsId]?.let { item.goods = it } != null }
        return true
    }

    override val pageInfo: PageInfo get() = page.pageInfo

    override val items: List<BackpackItem> get() = page.items

    data class Page(
        @Json(name = "items") val items: MutableList<BackpackItem>,
        @Json(name = "goods_infos") val goodsInfos: Map<String, Goods> = emptyMap(),
        @Json(name = "notice") val notice: ResponseNotice? = null,
        @Json(name = "notice_prompt") val noticePrompt: PromptTextConfig? = null,
        @Json(name = "total_count") val totalCount: Int = items.size,
        @Json(name = "page_num") val pageNum: Int = 1,
        @Json(name = "total_page") val pageCount: Int = 1,
        /** How many items the backpack holds at most. */
        @Json(name = "capacity") val capacity: Int = 1000
    ) {
        val pageInfo: PageInfo get() = PageInfo(totalCount, pageNum, pageCount)

        /** How many items the backpack holds now. */
        val usedCount: Int get() = totalCount
    }
}
