package com.netease.buff.market.network.response

import api.BaseResponse
import app.paging.PageInfo
import com.netease.buff.market.model.Goods
import com.netease.buff.market.model.Inventory
import com.squareup.moshi.Json

/**
 * Steam 库存的一页
 */
class InventoryResponse(
    @Json(name = "data") val inventoryPage: Page
) : BaseResponse() {

    /** Same as [inventoryPage]. */
    val page: Page get() = inventoryPage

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
        @Json(name = "total_page") val pageCount: Int = 1,
        /** Whether the page can show same items folded into one card. */
        @Json(name = "fold_available") val foldAvailable: Boolean = false,
        /** Whether the page offers the filter of buy orders that accept automatically. */
        @Json(name = "has_auto_accept_option") val hasAutoAcceptOption: Boolean = false,
        @Json(name = "is_special_offer") val isSpecialOffer: Boolean = false,
        @Json(name = "is_promotion") val isPromotion: Boolean = false,
        /** The items are sold by trading them to the buyer directly (peer to peer), by hand. */
        @Json(name = "manual_p2p") val isManualP2p: Boolean = false,
        /** The items are sold by a trade the seller sends by hand. */
        @Json(name = "manual_trade") val isManualTrade: Boolean = false
    ) {
        val pageInfo: PageInfo get() = PageInfo(totalCount, pageNum, pageCount)

        /** A page after the first. */
        val isLoadMore: Boolean get() = pageNum > 1

        /** Same as [items]. */
        val inventories: List<Inventory> get() = items

        /** Later pages follow this one. */
        val hasMore: Boolean get() = pageNum < pageCount
    }
}
