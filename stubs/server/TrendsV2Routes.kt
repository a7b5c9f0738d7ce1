/*
 * Stand-in for the app's API server: the boards of the market's new trends tab
 * (`/api/market/leaderboard/goods_price_incr/v2`). Over a period of `/api/market/leaderboard/periods`
 * (TrendsRoutes), board "hot" ranks a game's goods by the number of orders made, "deal" by the
 * amount they were sold for, and "price" by how far their lowest price moved (rising first, or
 * dropping first with reverse=true; past prices as TrendsRoutes records them).
 */
package server

import java.math.BigDecimal
import java.math.RoundingMode

object TrendsV2Routes {

    fun installTrendsV2(table: RouteTable) {
        table.get("/api/market/leaderboard/goods_price_incr/v2") { call, state ->
            val game = call.param("game") ?: "csgo"
            val periods = state.trends.periods.getValue(TrendsState.TYPE_PERCENTAGE)
            val key = call.param("period")?.takeIf { it.isNotEmpty() } ?: state.trends.defaultPeriods[TrendsState.TYPE_PERCENTAGE]
            val period = periods.firstOrNull { it.key == key } ?: return@get Answers.invalidArgument("Unknown period $key")
            if (period.disabled) return@get Answers.invalidArgument("The period ${period.text} is not available")
            val since = ServerState.now() - period.seconds
            val minPrice = call.param("min_price")?.toBigDecimalOrNull()
            val maxPrice = call.param("max_price")?.toBigDecimalOrNull()
            // The goods on sale in the price range, with their lowest price.
            val goods = state.goods.values.filter { it.game == game }.mapNotNull { goods ->
                val now = state.onSale(goods.id).minOfOrNull { BigDecimal(it.price) } ?: return@mapNotNull null
                if (minPrice != null && now < minPrice || maxPrice != null && now > maxPrice) null else goods to now
            }
            val ranked: List<Triple<ServerState.Goods, BigDecimal, Int>> = when (val board = call.param("board_type")) {
                "hot", "deal" -> goods.mapNotNull { (item, now) ->
                    val sold = state.orders.values.filter { it.goodsId == item.id && it.createdAt >= since }
                    if (sold.isEmpty()) return@mapNotNull null
                    val score = if (board == "hot") BigDecimal(sold.size) else sold.sumOf { BigDecimal(it.price) }
                    Triple(item, now, minOf(3, sold.size)) to score
                }.sortedByDescending { it.second }.map { it.first }
                "price" -> {
                    val moves = goods.mapNotNull { (item, now) ->
                        val before = state.trends.priceHistory[item.id].orEmpty().filter { it.first <= since }
                            .maxByOrNull { it.first }?.second ?: return@mapNotNull null
                        val percent = (now - before).multiply(BigDecimal(100)).divide(before, 2, RoundingMode.HALF_UP)
                        // One trend icon for each started 10 % of the move (at most 3), negative when it dropped.
                        val icons = percent.signum() * minOf(3, percent.abs().divide(BigDecimal.TEN, 0, RoundingMode.UP).toInt())
                        Triple(item, now, icons) to percent
                    }
                    (if (call.param("reverse") == "true") moves.sortedBy { it.second } else moves.sortedByDescending { it.second }).map { it.first }
                }
                else -> return@get Answers.invalidArgument("Unknown board_type $board")
            }
            Answers.ok(Shapes.page(ranked, call.intParam("page_num", 1), call.intParam("page_size", 30)) { (item, now, count) ->
                linkedMapOf(
                    "goods_id" to item.id,
                    "goods" to linkedMapOf(
                        "id" to item.id,
                        "game" to item.game,
                        "name" to item.name,
                        "icon_url" to item.iconUrl,
                        "sell_min_price" to now.toPlainString(),
                    ),
                    "count" to count,
                )
            })
        }
    }
}
