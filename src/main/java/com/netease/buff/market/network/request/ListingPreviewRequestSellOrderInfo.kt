package com.netease.buff.market.network.request

import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.model.bargains.BargainingGoods
import com.squareup.moshi.Json

/**
 * One listing sent to the price-change preview (`sell_orders` of
 * `/api/market/sell_order/change_preview/v2`): the sell order, or a whole fold of identical
 * listings ([foldUniqueId]) minus the orders in [foldExcludeSellOrderIds]. The sell-order
 * counterpart of [ListingPreviewRequestAssetInfo].
 */
data class ListingPreviewRequestSellOrderInfo(
    @Json(name = "sell_order_id") val sellOrderId: String = "",
    @Json(name = "fold_unique_key") val foldUniqueId: String? = null,
    @Json(name = "exclude_sell_orders") val foldExcludeSellOrderIds: List<String>? = null
) {
    /** Same as [sellOrderId]. */
    fun sellOrderId(): String = sellOrderId

    companion object {
        /** The entry of one listing; a folded listing stands for its whole fold. */
        fun fromSellOrder(order: SellOrder): ListingPreviewRequestSellOrderInfo =
            ListingPreviewRequestSellOrderInfo(order.id, order.foldUniqueKey?.takeIf { it.isNotBlank() })

        fun fromSellOrders(orders: List<SellOrder>): List<ListingPreviewRequestSellOrderInfo> = orders.map { fromSellOrder(it) }

        /** The entry of the listing a bargain was made on. */
        fun fromBargainingGoods(goods: BargainingGoods): ListingPreviewRequestSellOrderInfo =
            ListingPreviewRequestSellOrderInfo(goods.id)

        /**
         * The entries of the fold [foldItemId] shown in the fold detail page: the listings picked
         * one by one ([foldedPreviewInfos]) when there are any, else the whole fold minus the
         * orders in [foldedOrderIds], named by its first loaded listing in [sellOrders].
         */
        fun fromFoldItems(
            sellOrders: List<SellOrder>,
            foldItemId: String?,
            foldedPreviewInfos: List<ListingPreviewRequestSellOrderInfo>?,
            foldedOrderIds: List<String>?
        ): List<ListingPreviewRequestSellOrderInfo> {
            if (foldedPreviewInfos != null) return foldedPreviewInfos
            val first = sellOrders.firstOrNull() ?: return emptyList()
            return listOf(ListingPreviewRequestSellOrderInfo(first.id, foldItemId, foldedOrderIds))
        }
    }
}
