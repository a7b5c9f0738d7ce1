package com.netease.buff.listing.creation.model

import app.like.CurrencyFormatter

/**
 * A price range of the bulk price adjustment, kept as a shortcut: [minPrice] and [maxPrice] in
 * their storage form (cents, see `extensions.toStorageLong`); no [maxPrice] means no upper limit.
 */
data class BulkPriceAdjustShortcutItem(val minPrice: Long, val maxPrice: Long?) {

    val lowerBound: Long get() = minPrice

    val upperBound: Long? get() = maxPrice

    fun minPriceText(): String = CurrencyFormatter.formatCents(minPrice)

    fun maxPriceText(): String = maxPrice?.let { CurrencyFormatter.formatCents(it) } ?: ""

    /** What the shortcut button shows: "min - max", or "min+" without an upper limit. */
    val label: String get() = if (maxPrice == null) "${minPriceText()}+" else "${minPriceText()} - ${maxPriceText()}"

    companion object {
        /** The three ranges offered before the user has confirmed any of their own. */
        fun defaults(): MutableList<BulkPriceAdjustShortcutItem> = mutableListOf(
            BulkPriceAdjustShortcutItem(1, 10_00),
            BulkPriceAdjustShortcutItem(10_00, 100_00),
            BulkPriceAdjustShortcutItem(100_00, null),
        )
    }
}
