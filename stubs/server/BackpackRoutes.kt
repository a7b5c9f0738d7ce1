/*
 * Stand-in for the app's API server: the backpack, the items a user bought and keeps on the
 * platform, one game at a time.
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
            }
            val page = Shapes.page(items, call.intParam("page_num", 1), call.intParam("page_size", 60)) { item(state, it) }
            Answers.ok(page + ("goods_infos" to items.map { it.goodsId }.distinct().associateWith { Shapes.goodsSummary(state, state.goods.getValue(it)) }))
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
