package events

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Tells the screens that care that the market page was shown to the user.
 */
object MarketShownEvents {

    fun interface Listener {
        fun onMarketShown()
    }

    private val listeners = CopyOnWriteArrayList<Listener>()

    fun register(listener: Listener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun unregister(listener: Listener) {
        listeners.remove(listener)
    }

    fun notifyShown() = listeners.forEach { it.onMarketShown() }
}
