package app.market.filter

import com.netease.buff.market.activity.market.util.MarketFilterItem
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Tells the registered [Listener]s that the shared market filters changed: the filter session
 * ([MarketFilterManager.sessionId]) they belong to, the [MarketPage.value] of the page the change
 * came from, and the filters now in force.
 */
object FilterSyncBroadcaster {

    private val listeners = CopyOnWriteArrayList<Listener>()

    fun register(listener: Listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun unregister(listener: Listener) {
        listeners.remove(listener)
    }

    fun broadcast(pageId: String, page: String, filters: Map<String, MarketFilterItem>) {
        listeners.forEach { it.onFilterChanged(pageId, page, filters) }
    }

    /** Receives the changes of every filter session; a listener checks [pageId] itself. */
    abstract class Listener {
        abstract fun onFilterChanged(pageId: String, page: String, filters: Map<String, MarketFilterItem>)
    }
}
