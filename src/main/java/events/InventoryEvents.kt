package events

import refresh.RefreshManager

/**
 * Tells the screens that care that the user's inventory changed (items were supplied, listed or
 * handed over), so that they reload it: the inventory pages listen through [RefreshManager].
 */
object InventoryEvents {

    fun notifyChanged() = RefreshManager.markDirty(RefreshManager.Page.INVENTORY)
}
