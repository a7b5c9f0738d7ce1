package com.netease.buff.market.network.response

import api.BaseResponse
import com.netease.buff.market.model.Goods
import com.netease.buff.market.model.Inventory
import com.squareup.moshi.Json

/**
 * Steam 库存的一页
 */
class InventoryResponse(
    @Json(name = "data") val inventoryPage: Page
) : BaseResponse() {

    /** Keeps the valid items and binds each to its goods. */
    override fun isValid(): Boolean {
        val page = inventoryPage
        page.items.retainAll { it.isValid() }
        page.items.forEach { item -> item.goodsId?.let { item.goods = page.goodsInfos[it] } }
        return true
    }

    /**
     * @property totalValue 库存总价
     */
    data class Page(
        @Json(name = "items") val items: MutableList<Inventory>,
        @Json(name = "total_count") val totalCount: Int,
        @Json(name = "goods_infos") val goodsInfos: Map<String, Goods> = emptyMap(),
        @Json(name = "total_amount") val totalValue: String? = null,
        @Json(name = "page_num") val pageNum: Int = 1,
        @Json(name = "total_page") val pageCount: Int = 1
    ) {
        /** Same as [items]. */
        val inventories: List<Inventory> get() = items

        /** Later pages follow this one. */
        val hasMore: Boolean get() = pageNum < pageCount
    }
}
