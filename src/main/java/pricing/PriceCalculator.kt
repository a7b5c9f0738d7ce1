package pricing

import app.sell2.InventoryItem

/** Prices of the items on the fast-supply confirm page. */
object PriceCalculator {

    /** The price [item] goes for. */
    fun price(item: InventoryItem): Double = item.price

    /** Whether [item] can be supplied: it isn't locked and has a price. */
    fun isTradable(item: InventoryItem): Boolean = !item.isLocked && item.price > 0.0
}
