package cache

import java.util.concurrent.ConcurrentHashMap

/**
 * Bargain settings of sell orders changed in this session (whether bargains are allowed, the
 * reserve price), by sell order id, until the order is bargained on.
 */
object LazyCache {
    private val allowBargain = ConcurrentHashMap<String, Boolean>()
    private val reservePrice = ConcurrentHashMap<String, String>()

    fun setAllowBargain(sellOrderId: String, allow: Boolean) {
        allowBargain[sellOrderId] = allow
    }

    /** A null [price] clears the reserve price. */
    fun setReservePrice(sellOrderId: String, price: String?) {
        if (price == null) reservePrice.remove(sellOrderId) else reservePrice[sellOrderId] = price
    }

    /** Forgets what was cached for [sellOrderId]. */
    fun remove(sellOrderId: String) {
        allowBargain.remove(sellOrderId)
        reservePrice.remove(sellOrderId)
    }
}
