/*
 * Stand-in for the app's API server: the order a list's `sort_by` asks for, as the price toggle of
 * a search bar sends it (market/search/searchView/SortToggleHelper): "price.asc" / "price.desc",
 * "unit_price.asc" / "unit_price.desc" for leases; any other value ("default", "time.desc") keeps
 * the route's own order. Each route behind such a bar orders its answer through [sortedByPrice].
 */
package server

import java.math.BigDecimal

/** The `sort_by` values that order by price, lowest first or highest first. */
private val ASCENDING = setOf("price.asc", "unit_price.asc")
private val DESCENDING = setOf("price.desc", "unit_price.desc")

/**
 * This list in the order [call]'s `sort_by` asks for by [price] (items without a price last); as it
 * is for any other sort. The sort is stable: items of one price keep the route's order.
 */
fun <T> List<T>.sortedByPrice(call: Call, price: (T) -> BigDecimal?): List<T> = when (call.param("sort_by")) {
    in ASCENDING -> sortedWith(compareBy(nullsLast(naturalOrder())) { price(it) })
    in DESCENDING -> sortedWith(compareBy(nullsLast(reverseOrder())) { price(it) })
    else -> this
}

/** The market price of [goodsId]: its lowest sell order on sale, null while none is. */
fun ServerState.marketPrice(goodsId: String): BigDecimal? = onSale(goodsId).minOfOrNull { BigDecimal(it.price) }
