package trades

import java.util.concurrent.ConcurrentHashMap

/**
 * The logged-in user's pending Steam trades, as the trades drawer shows them.
 */
object TradesManager {

    private val processed = ConcurrentHashMap<String, Unit>()

    /** The trades the user already acted on in the drawer, by trade group id. */
    fun processedTrades(): MutableMap<String, Unit> = processed

    /** Forgets the trades of the user who logged out or switched. */
    fun clearAll() {
        processed.clear()
    }
}
