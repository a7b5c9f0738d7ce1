package com.netease.buff.market.model

/**
 * The pick inside the folded group of a sell order: the ids and the number of the items picked in
 * the fold detail screen, and whether the order itself is checked there.
 */
class SellOrderFoldSelection {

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

    /** Drops the pick: no item picked, the order not checked. */
    fun clear() {
        ids = emptyList()
        count = 0
        selected = false
    }
}
