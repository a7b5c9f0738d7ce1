/*
 * Stand-in for the app's API server: the goods page's price trend on the market
 * (`/api/market/goods/price_history/buff` and its time ranges, `.../buff/days`): by deal prices, a
 * point `[time in ms, price]` for each deal of the goods within the days asked for (30 by default),
 * oldest first; by lowest listing price, today's lowest price on sale (no earlier listing prices are kept).
 */
package server

import java.math.BigDecimal

object PriceHistoryRoutes {

    /** The time ranges offered, in days. */
    val RANGES = listOf(7, 30, 90)

    fun installPriceHistory(table: RouteTable) {
        table.get("/api/market/goods/price_history/buff") { call, state ->
            val goodsId = call.param("goods_id") ?: return@get Answers.invalidArgument("goods_id is required")
            val goods = state.goods[goodsId] ?: return@get Answers.error(Answers.NOT_FOUND, "No goods $goodsId")
            val days = call.intParam("days", 30)
            if (days !in RANGES) return@get Answers.invalidArgument("No price history over $days days")
            val points = when (call.param("buff_price_type") ?: "bill_order") {
                "bill_order" -> {
                    val since = ServerState.now() - days * 86_400L
                    DealHistoryRoutes.deals(state, goods.id).map { it.second to it.first.price }
                        .filter { (sold, _) -> sold.updatedAt >= since }
                        .sortedBy { (sold, _) -> sold.updatedAt }
                        .map { (sold, price) -> listOf(sold.updatedAt * 1000, BigDecimal(price).toDouble()) }
                }
                "sell_order_min" -> listOfNotNull(state.marketPrice(goods.id)?.let {
                    listOf(ServerState.now() * 1000, it.toDouble())
                })
                else -> return@get Answers.invalidArgument("Unknown price type")
            }
            Answers.ok(linkedMapOf("price_history" to points, "days" to days))
        }
        table.get("/api/market/goods/price_history/buff/days") { call, state ->
            val goodsId = call.param("goods_id") ?: return@get Answers.invalidArgument("goods_id is required")
            if (state.goods[goodsId] == null) return@get Answers.error(Answers.NOT_FOUND, "No goods $goodsId")
            Answers.ok(mapOf("options" to RANGES.map { mapOf("value" to it, "text" to "$it days") }))
        }
    }
}
