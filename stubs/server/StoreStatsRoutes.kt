/*
 * Stand-in for the app's API server: the seller's store statistics (what the signed-in user sold
 * in one game: today, yesterday, the last 7 and 30 days, overall, and the daily history), counted
 * from the orders in the state whose seller is the user.
 */
package server

import java.math.BigDecimal
import java.util.TimeZone

object StoreStatsRoutes {

    private const val DAY = 86400L

    fun installStoreStats(table: RouteTable) {
        table.get("/api/market/sell_order/stat", signedIn { call, state, user ->
            val game = call.param("game") ?: "csgo"
            val sold = state.orders.values.filter { it.sellerId == user.id && state.goods[it.goodsId]?.game == game }
            val offset = TimeZone.getDefault().getOffset(ServerState.now() * 1000) / 1000
            fun dayOf(seconds: Long) = (seconds + offset) / DAY
            val today = dayOf(ServerState.now())
            fun total(days: LongRange) = sold.filter { dayOf(it.createdAt) in days }.let { orders ->
                linkedMapOf("amount" to orders.sumOf { BigDecimal(it.price) }.toPlainString(), "count" to orders.size)
            }
            fun growth(now: LongRange, before: LongRange): Map<String, Any?> {
                val (a, b) = sold.filter { dayOf(it.createdAt) in now } to sold.filter { dayOf(it.createdAt) in before }
                fun ratio(x: BigDecimal, y: BigDecimal) = if (y.signum() == 0) null else (x - y).toDouble() / y.toDouble()
                return linkedMapOf("amount" to ratio(a.sumOf { BigDecimal(it.price) }, b.sumOf { BigDecimal(it.price) }),
                    "count" to ratio(a.size.toBigDecimal(), b.size.toBigDecimal()))
            }
            val history = sold.groupBy { dayOf(it.createdAt) }.entries.associate { (day, orders) ->
                ((day * DAY - offset) * 1000).toString() to
                    linkedMapOf("amount" to orders.sumOf { BigDecimal(it.price) }.toPlainString(), "count" to orders.size)
            }
            Answers.ok(linkedMapOf(
                "today" to total(today..today), "today_growth" to growth(today..today, today - 1..today - 1),
                "yesterday" to total(today - 1..today - 1), "yesterday_growth" to growth(today - 1..today - 1, today - 2..today - 2),
                "week" to total(today - 6..today), "week_growth" to growth(today - 6..today, today - 13..today - 7),
                "month" to total(today - 29..today), "month_growth" to growth(today - 29..today, today - 59..today - 30),
                "overall" to total(Long.MIN_VALUE..Long.MAX_VALUE),
                "history" to history,
            ))
        })
    }
}
