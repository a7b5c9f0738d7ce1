package com.netease.buff.listing.creation.ui

import sellingmodel.SellingItem

/**
 * The selling panel's state: its [items] in list order, and where each shows in the list
 * ([priceIndexOf]: the row that holds the item's price, -1 for none).
 */
class SellingViewModel(val items: List<SellingItem>, private val priceIndexOf: (Int) -> Int) {

    /** The list row that holds the price of the item at [index] of [items] (its stack's row when stacked). */
    fun getPriceIndex(index: Int): Int = priceIndexOf(index)

    /** A reset of the panel is under way ([SellingActivity.launchReset]): set as it starts, cleared when it is done. */
    var isResetPending = false
        private set

    fun setResetPending(pending: Boolean) {
        isResetPending = pending
    }
}
