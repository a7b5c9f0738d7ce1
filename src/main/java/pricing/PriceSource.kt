package pricing

/**
 * The bid prices the user chose for auction orders in this run of the app, by auction order id.
 * A bid whose deposit is paid outside the app is resumed only at the price recorded here.
 */
object PriceSource {
    private val prices = mutableMapOf<String, Double>()

    /** Records [price] as the bid the user chose for [auctionOrderId]. */
    fun record(auctionOrderId: String, price: Double) {
        synchronized(prices) { prices[auctionOrderId] = price }
    }

    /** The bid recorded for [auctionOrderId], null when none was made in this run. */
    fun priceFor(auctionOrderId: String): Double? = synchronized(prices) { prices[auctionOrderId] }
}
