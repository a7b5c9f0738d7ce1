/*
 * Stand-in for the app's API server: the signed-in user's Steam inventory as the market sees it,
 * here the items folded together under one goods (a stack of identical items).
 */
package server

object SteamInventoryRoutes {

    fun installSteamInventory(table: RouteTable) {
        // The user's items of one fold; identical items fold under their goods id.
        table.get("/api/market/steam_inventory/fold_detail", signedIn { call, state, user ->
            val fold = call.param("fold_unique_key") ?: return@signedIn Answers.invalidArgument("fold_unique_key is required")
            val items = state.steamInventory.values.filter { it.ownerId == user.id && it.goodsId == fold }
            val goods = state.goods[fold]
            val page = Shapes.page(items, call.intParam("page_num", 1), call.intParam("page_size", 50)) { item(state, it) }
            Answers.ok(page + mapOf("goods_infos" to (goods?.let { mapOf(it.id to Shapes.goodsSummary(state, it)) } ?: emptyMap<String, Any>())))
        })
    }

    /** `market/model/Inventory`: an item that can be listed ("3", progress "0"). */
    private fun item(state: ServerState, item: ServerState.SteamAsset): Map<String, Any?> {
        val goods = state.goods.getValue(item.goodsId)
        return linkedMapOf(
            "appid" to state.game(goods.game)?.appId,
            "game" to goods.game,
            "assetid" to item.assetId,
            "classid" to goods.id,
            "contextid" to "2",
            "instanceid" to "0",
            "goods_id" to goods.id,
            "icon_url" to goods.iconUrl,
            "market_hash_name" to goods.marketHashName,
            "name" to goods.name,
            "state" to "3",
            "progress" to "0",
            "tags" to emptyMap<String, Any>(),
            "fold_unique_key" to goods.id,
            "asset_info" to linkedMapOf("assetid" to item.assetId, "appid" to state.game(goods.game)?.appId, "contextid" to "2",
                "goods_id" to goods.id, "classid" to goods.id, "instanceid" to "0"),
        )
    }
}
