/*
 * Stand-in for the app's API server: the user's remarks on their own Steam assets
 * (`/api/market/steam_asset_remark/change`: the game's appid and each asset's new remark, a
 * missing or blank remark clears it). Remarks are kept in ServerState.assetRemarks.
 */
package server

object RemarkRoutes {

    fun installRemarks(table: RouteTable) {
        // Sets the remarks of the given assets; all of them must be the user's (listed, in the backpack or in the Steam inventory).
        table.post("/api/market/steam_asset_remark/change", signedIn { call, state, user ->
            val assets = (call.json["assets"] as? List<*>)?.filterIsInstance<Map<*, *>>().orEmpty()
            if (assets.isEmpty()) return@signedIn Answers.invalidArgument("No assets given")
            val ids = assets.map { it["assetid"]?.toString().orEmpty() }
            val foreign = ids.firstOrNull { !owns(state, user, it) }
            if (foreign != null) return@signedIn Answers.error(Answers.NOT_FOUND, "Asset not found: $foreign")
            for ((id, asset) in ids.zip(assets)) {
                val remark = asset["remark"]?.toString()?.trim()
                if (remark.isNullOrEmpty()) state.assetRemarks.remove(id) else state.assetRemarks[id] = remark
            }
            Answers.ok(null)
        })
    }

    private fun owns(state: ServerState, user: ServerState.User, assetId: String): Boolean =
        state.sellOrders.values.any { it.assetId == assetId && it.sellerId == user.id }
            || state.backpack.values.any { it.assetId == assetId && it.ownerId == user.id }
            || state.steamInventory.values.any { it.assetId == assetId && it.ownerId == user.id }
}
