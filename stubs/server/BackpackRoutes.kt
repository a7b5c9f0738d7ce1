/*
 * Stand-in for the app's API server: the backpack, the items a user bought and keeps on the
 * platform, one game at a time, and retrieving them to Steam (`/api/market/backpack/retrieve`).
 */
package server

object BackpackRoutes {

    fun installBackpack(table: RouteTable) {
        table.get("/api/market/backpack", signedIn { call, state, user ->
            val game = call.param("game") ?: "csgo"
            val search = call.param("search")?.trim()?.lowercase()
            val items = state.backpack.values.filter { item ->
                val goods = state.goods[item.goodsId]
                item.ownerId == user.id && goods?.game == game && (search.isNullOrEmpty() || goods.name.lowercase().contains(search))
            }.sortedByPrice(call) { state.marketPrice(it.goodsId) }
            val page = Shapes.page(items, call.intParam("page_num", 1), call.intParam("page_size", 60)) { item(state, it) }
            Answers.ok(page + ("goods_infos" to items.map { it.goodsId }.distinct().associateWith { Shapes.goodsSummary(state, state.goods.getValue(it)) }))
        })
        // The items leave the backpack in one trade offer from a bot to the user's trade URL, which the user accepts on Steam.
        table.post("/api/market/backpack/retrieve", signedIn { call, state, user ->
            val ids = call.param("backpack_ids").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
            val items = ids.mapNotNull { id -> state.backpack[id]?.takeIf { it.ownerId == user.id } }
            when {
                call.param("trade_url").isNullOrBlank() -> Answers.invalidArgument("trade_url is required")
                items.isEmpty() || items.size != ids.size -> Answers.invalidArgument("No such item in the backpack")
                else -> {
                    items.forEach { state.backpack.remove(it.id) }
                    val trade = ServerState.Trade(state.newId("T"), user.id, "2", 1, items.map { it.goodsId to it.assetId })
                    state.trades[trade.id] = trade
                    Answers.ok(listOf(TradeRoutes.trade(state, trade)))
                }
            }
        })
    }

    /** `market/model/BackpackItem`. */
    private fun item(state: ServerState, item: ServerState.BackpackItem): Map<String, Any?> {
        val goods = state.goods.getValue(item.goodsId)
        val appId = state.game(goods.game)?.appId
        return linkedMapOf(
            "id" to item.id,
            "appid" to appId,
            "game" to goods.game,
            "goods_id" to goods.id,
            "asset_info" to linkedMapOf(
                "assetid" to item.assetId, "appid" to appId, "contextid" to "2",
                "goods_id" to goods.id, "classid" to goods.id, "instanceid" to "0",
            ),
        )
    }
}
