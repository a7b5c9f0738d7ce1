/*
 * Stand-in for the app's API server: the market's trends (leaderboard) tab, the periods a price
 * move can be ranked over for each value type (`/api/market/leaderboard/periods`) and the goods of a
 * game ranked by how far their lowest price moved over a period (`/api/market/goods/ranking`).
 */
package server

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.WeakHashMap

/** The trends of one server: the periods offered for each value type, and the goods' past prices. */
class TrendsState {
    /** A period to rank over: the last [seconds], under the query [key] and the label [text]. */
    class Period(val key: String, val text: String, val seconds: Long, var disabled: Boolean = false)

    /** The periods of each value type ("percentage", "amount"), and the key each type defaults to. */
    val periods = linkedMapOf(
        TYPE_PERCENTAGE to standardPeriods(),
        TYPE_AMOUNT to standardPeriods(),
    )
    val defaultPeriods = linkedMapOf(TYPE_PERCENTAGE to "7d", TYPE_AMOUNT to "7d")

    /** Each goods' recorded lowest prices (goods id to time in seconds and price). */
    val priceHistory = LinkedHashMap<String, MutableList<Pair<Long, BigDecimal>>>()

    companion object {
        const val TYPE_PERCENTAGE = "percentage"
        const val TYPE_AMOUNT = "amount"

        private fun standardPeriods() = mutableListOf(
            Period("1d", "1 day", 24 * 3600L),
            Period("7d", "7 days", 7 * 24 * 3600L),
            Period("30d", "30 days", 30 * 24 * 3600L),
        )
    }
}

private val trendsStates = WeakHashMap<ServerState, TrendsState>()

val ServerState.trends: TrendsState
    get() = synchronized(trendsStates) { trendsStates.getOrPut(this) { TrendsState() } }

/** Records that [goods]'s lowest price was [price] [secondsAgo] seconds ago. */
fun ServerState.recordPrice(goods: ServerState.Goods, secondsAgo: Long, price: String) {
    trends.priceHistory.getOrPut(goods.id) { mutableListOf() } += (ServerState.now() - secondsAgo) to BigDecimal(price)
}

object TrendsRoutes {

    fun installTrends(table: RouteTable) {
        table.get("/api/market/leaderboard/periods") { call, state ->
            val type = call.param("type") ?: TrendsState.TYPE_PERCENTAGE
            val periods = state.trends.periods[type] ?: return@get Answers.invalidArgument("Unknown type $type")
            Answers.ok(linkedMapOf(
                "periods" to periods.map { linkedMapOf("key" to it.key, "text" to it.text, "disabled" to it.disabled) },
                "default_period" to state.trends.defaultPeriods[type],
            ))
        }
        // Without a period the type's default is ranked. Goods with nothing on sale, or with no price
        // recorded before the period began, have no move and are left out; the biggest rise comes first.
        table.get("/api/market/goods/ranking") { call, state ->
            val game = call.param("game") ?: "csgo"
            val type = call.param("type") ?: TrendsState.TYPE_PERCENTAGE
            val periods = state.trends.periods[type] ?: return@get Answers.invalidArgument("Unknown type $type")
            val key = call.param("period")?.takeIf { it.isNotEmpty() } ?: state.trends.defaultPeriods[type]
            val period = periods.firstOrNull { it.key == key } ?: return@get Answers.invalidArgument("Unknown period $key")
            if (period.disabled) {
                return@get Answers.invalidArgument("The period ${period.text} is not available")
            }
            val search = call.param("search")?.trim()?.lowercase()
            val minPrice = call.param("min_price")?.toBigDecimalOrNull()
            val maxPrice = call.param("max_price")?.toBigDecimalOrNull()
            val since = ServerState.now() - period.seconds
            val moves = state.goods.values.filter { it.game == game }
                .filter { search.isNullOrEmpty() || it.name.lowercase().contains(search) }
                .mapNotNull { goods ->
                    val now = state.onSale(goods.id).minOfOrNull { BigDecimal(it.price) } ?: return@mapNotNull null
                    if (minPrice != null && now < minPrice || maxPrice != null && now > maxPrice) return@mapNotNull null
                    val before = state.trends.priceHistory[goods.id].orEmpty().filter { it.first <= since }
                        .maxByOrNull { it.first }?.second ?: return@mapNotNull null
                    Move(goods, now, before)
                }
                .sortedByDescending { if (type == TrendsState.TYPE_AMOUNT) it.amount else it.percent }
            Answers.ok(Shapes.page(moves, call.intParam("page_num", 1), call.intParam("page_size", 30)) { move ->
                linkedMapOf(
                    "goods_id" to move.goods.id,
                    "goods" to linkedMapOf(
                        "id" to move.goods.id,
                        "game" to move.goods.game,
                        "name" to move.goods.name,
                        "icon_url" to move.goods.iconUrl,
                        "sell_min_price" to move.now.toPlainString(),
                    ),
                    "count" to move.icons,
                )
            })
        }
    }

    /** How far [goods]'s lowest price moved, from [before] to [now]. */
    private class Move(val goods: ServerState.Goods, val now: BigDecimal, val before: BigDecimal) {
        val amount: BigDecimal get() = now - before
        val percent: BigDecimal get() = amount.multiply(BigDecimal(100)).divide(before, 2, RoundingMode.HALF_UP)

        /** The trend icons a row shows: one for each started 10 % of the move (at most 3), negative when it dropped. */
        val icons: Int get() = percent.signum() * minOf(3, percent.abs().divide(BigDecimal.TEN, 0, RoundingMode.UP).toInt())
    }
}
