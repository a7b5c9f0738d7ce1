package com.netease.buff.market.model

/**
 * A fold of identical listings to take off sale whole, but for the orders [excludedSellOrderIds]:
 * one entry of the cancel request's `fold_items`.
 */
data class CancelSellOrderFoldItemContainer(val foldItemId: String, val excludedSellOrderIds: List<String>) {

    /** The entry as the cancel request sends it. */
    fun toRequestItem(): Map<String, Any> = mapOf("fold_unique_key" to foldItemId, "exclude_sell_orders" to excludedSellOrderIds)
}
