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

    /** `market/model/Inventory`: an item that can be listed, folded under its goods id. */
    private fun item(state: ServerState, item: ServerState.SteamAsset): Map<String, Any?> =
        InventoryRoutes.item(state, item) + ("fold_unique_key" to item.goodsId)
}
