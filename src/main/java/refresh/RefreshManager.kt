package refresh

/**
 * Tells the pages whose data went stale to reload. A page registers a [Listener] for the data it
 * shows; whoever changes that data (a purchase, a listing, a cancelled order...) marks it dirty,
 * and every listener registered for it gets [Listener.onRefresh] at once.
 */
object RefreshManager {

    /** The data a page shows, and that others mark dirty. */
    enum class Page {
        INVENTORY,
        BACKPACK,
        BUY_ORDER,
        BUY_ORDER_SUPPLY,
        BARGAIN,
        AUCTION_BID,
        MARKET_GOODS_SELLING,
        MARKET_PACKAGE_GOODS_SELLING,
        MARKET_SELLING_LIST,
        MARKET_LEASE,
        SHELF_MANUAL,
        SHELF_DEPOSIT,
        SHELF_PACKAGE,
        SHELF_LEASE,
        DELIVERY,
        DELIVERY_RENT,
        BUY_HISTORY,
        SELL_HISTORY,
        RENT_IN_HISTORY,
        RENT_OUT_HISTORY
    }

    /** Told when data it is registered for goes stale. */
    abstract class Listener {
        abstract fun onRefresh()
    }

    private val listeners = LinkedHashMap<Listener, Set<Page>>()

    /** Tells [listener] when any of [pages] goes stale, until [unregister]. */
    @Synchronized
    fun register(listener: Listener, vararg pages: Page) {
        listeners[listener] = pages.toSet()
    }

    /** Stops telling [listener]. */
    @Synchronized
    fun unregister(listener: Listener) {
        listeners.remove(listener)
    }

    /** Tells every listener registered for any of [pages] to reload. */
    fun markDirty(vararg pages: Page) {
        val targets = synchronized(this) {
            listeners.filterValues { registered -> pages.any { it in registered } }.keys.toList()
        }
        targets.forEach { it.onRefresh() }
    }
}
