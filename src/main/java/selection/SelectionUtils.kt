package selection

import com.netease.buff.market.model.Inventory

/**
 * Which inventory items may be selected together. A rented item is exclusive: it can only be
 * selected alone.
 */
object SelectionUtils {

    /** Whether [item] must be selected alone. */
    fun isExclusive(item: Inventory): Boolean = item.isRentIn

    /** Whether any of [items] must be selected alone. */
    fun hasExclusiveItem(items: List<Inventory>): Boolean = items.any { isExclusive(it) }
}
