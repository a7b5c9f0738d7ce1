package events

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Tells the screens that care that the user's inventory changed (items were supplied, listed or
 * handed over), so that they reload it.
 */
object InventoryEvents {

    fun interface Listener {
        fun onInventoryChanged()
    }

    private val listeners = CopyOnWriteArrayList<Listener>()

    fun register(listener: Listener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun unregister(listener: Listener) {
        listeners.remove(listener)
    }

    fun notifyChanged() = listeners.forEach { it.onInventoryChanged() }
}
