/*
 * Stand-in for the app's API server: the user's pending Steam trade offers with the platform's
 * bots (the trade center).
 */
package server

object TradeRoutes {

    fun installTrades(table: RouteTable) {
        table.get("/api/market/steam_trade", signedIn { _, state, user ->
            Answers.ok(state.trades.values.filter { it.userId == user.id && it.state != 3 }
                .sortedByDescending { it.createdAt }.map { trade(state, it) })
        })
    }

    /** `tradeCenter/model/Trade`: the invitation fields come only while the user has to accept. */
    fun trade(state: ServerState, trade: ServerState.Trade): Map<String, Any?> {
        val waiting = trade.state == 1
        val goods = trade.items.map { state.goods.getValue(it.first) }
        return linkedMapOf(
            "appid" to goods.firstOrNull()?.let { state.game(it.game)?.appId },
            "bot_name" to trade.botName,
            "created_at" to trade.createdAt,
            "id" to trade.id,
            "verify_code" to if (waiting) trade.verifyCode else null,
            "text" to if (waiting) "Trade offer from ${trade.botName}, code ${trade.verifyCode}" else null,
            "url" to if (waiting) "https://steamcommunity.com/tradeoffer/${trade.id}/" else null,
            "tradeofferid" to trade.id,
            "state" to trade.state,
            "type" to trade.type,
            "items_to_trade" to trade.items.map { (goodsId, assetId) ->
                val appId = state.game(state.goods.getValue(goodsId).game)?.appId
                linkedMapOf("assetid" to assetId, "appid" to appId, "contextid" to "2", "goods_id" to goodsId,
                    "classid" to goodsId, "instanceid" to "0")
            },
            "goods_infos" to goods.distinct().associate { it.id to Shapes.goodsSummary(state, it) },
        )
    }
}
