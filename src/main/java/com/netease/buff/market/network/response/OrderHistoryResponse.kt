package com.netease.buff.market.network.response

import api.BaseResponse
import app.paging.PageInfo
import com.netease.buff.market.model.BasicUser
import com.netease.buff.market.model.BillOrder
import com.netease.buff.market.model.Goods
import com.netease.buff.market.model.MelnoTecDetailItem
import com.squareup.moshi.Json

/**
 * A page of the user's bill orders (bought, sold, rented). Goods and users come in maps beside
 * the orders; [getItems] hands out the orders with theirs attached (a package's with its items). Orders bought together in a
 * batch purchase share a [BatchOrderInfo].
 */
data class OrderHistoryResponse(
    @Json(name = "data") val data: Page
) : BaseResponse(), PageInfo.Pageable<BillOrder> {

    data class Page(
        @Json(name = "items") val items: List<BillOrder> = emptyList(),
        @Json(name = "goods_infos") val goodsInfos: Map<String, Goods> = emptyMap(),
        @Json(name = "user_infos") val userInfos: Map<String, BasicUser> = emptyMap(),
        @Json(name = "batch_order_infos") val batchOrderInfos: Map<String, BatchOrderInfo> = emptyMap(),
        @Json(name = "page_num") val pageNum: Int = 1,
        @Json(name = "total_page") val totalPage: Int = 1,
        @Json(name = "total_count") val totalCount: Int = 0
    )

    /** The orders of one batch purchase: their [count], [totalPrice] and shared state. */
    data class BatchOrderInfo(
        @Json(name = "count") val count: Int = 0,
        @Json(name = "total_price") val totalPrice: String = "0",
        @Json(name = "state") val state: order.OrderDescriptor? = null,
        @Json(name = "state_text") val batchStateText: String? = null
    )

    override val pageInfo: PageInfo get() = PageInfo(data.totalCount, data.pageNum, data.totalPage)

    override val items: List<BillOrder> get() = data.items.onEach { order ->
        order.goods = data.goodsInfos[order.goodsId]
        order.buyer = order.buyerUid?.let { data.userInfos[it] }
        order.seller = order.sellerUid?.let { data.userInfos[it] }
        // A package's items: its preview assets with their goods.
        order.packageAssets = order.packagePreviewAsset.orEmpty().mapNotNull { asset ->
            data.goodsInfos[asset.goodsId]?.let { MelnoTecDetailItem(asset, it) }
        }
    }
}
