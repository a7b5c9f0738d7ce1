package com.netease.buff.market.model

import com.netease.buff.market.network.request.ListingPreviewRequestSellOrderInfo

/**
 * The pick inside the folded group ([info]) of a sell order: the ids and the number of the items
 * picked in the fold detail screen, and whether the order itself is checked there.
 */
class SellOrderFoldSelection(private val info: SellOrderFoldInfo) {

    /** Whether the order is checked in the fold detail screen. */
    var selected: Boolean = false

    private var ids: List<String> = emptyList()

    private var count: Int = 0

    /** Sets the ids of the items picked in the group. */
    fun setSelectedIds(ids: List<String>) {
        this.ids = ids
    }

    /** The ids of the items picked in the group. */
    fun selectedIds(): List<String> = ids

    /** Sets how many items of the group are picked. */
    fun setSelectedCount(count: Int) {
        this.count = count
    }

    /** How many items of the group are picked. */
    fun selectedCount(): Int = count

    /** Whether the order is checked (the same as [selected]). */
    fun isSelected(): Boolean = selected

    /** Whether the order stands for a folded group. */
    fun isFoldItem(): Boolean = info.isFolded

    /** How many listings the group holds. */
    fun totalCount(): Int = info.assetCount

    /** The listings picked one by one in the fold detail, as the cancel and price-change requests name them; null when none were. */
    fun selectedPreviewInfos(): List<ListingPreviewRequestSellOrderInfo>? =
        ids.takeIf { it.isNotEmpty() }?.map { ListingPreviewRequestSellOrderInfo(it) }

    /** The listings left out of a group picked whole; the shelf keeps its picks as [selectedIds], so none. */
    fun excludedOrderIds(): List<String>? = null

    /** Drops the pick: no item picked, the order not checked. */
    fun clear() {
        ids = emptyList()
        count = 0
        selected = false
    }
}
