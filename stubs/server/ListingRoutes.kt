/*
 * Stand-in for the app's API server: listing items of the signed-in user's Steam inventory (or backpack). The
 * preview (`/api/market/sell_order/preview/{auto,manual,manual_plus}/v2`, `.../bundle_inventory`)
 * prices each asset; the create paths put sell orders on sale, one per asset, or one for a package
 * of assets (`/api/market/sell_order/create/bundle_inventory`), in the Steam account `steamid` (none: the seller's current one).
 */
package server

import java.math.RoundingMode
import java.util.Collections
import java.util.WeakHashMap

object ListingRoutes {

    /** The sell order's mode for a package. */
    const val MODE_PACKAGE = "package"

    /** Package sell order id to the asset ids it sells, per state. */
    private val packages = Collections.synchronizedMap(WeakHashMap<ServerState, MutableMap<String, List<String>>>())

    fun packages(state: ServerState): MutableMap<String, List<String>> = packages.getOrPut(state) { LinkedHashMap() }

    private fun assetsOf(call: Call): List<Map<*, *>> = (call.json["assets"] as? List<*>)?.filterIsInstance<Map<*, *>>().orEmpty()

    /** The user's asset that [asset] names (in the Steam inventory or the backpack), when it is not on sale yet. */
    private fun listable(state: ServerState, user: ServerState.User, asset: Map<*, *>): ServerState.SteamAsset? {
        val id = asset["assetid"]?.toString()
        val item = (state.steamInventory[id] ?: state.backpack.values.firstOrNull { it.assetId == id }?.let { ServerState.SteamAsset(it.assetId, it.ownerId, it.goodsId) })
            ?.takeIf { it.ownerId == user.id } ?: return null
        val onSale = state.sellOrders.values.any { it.state == ServerState.STATE_ON_SALE &&
            (it.assetId == item.assetId || packages(state)[it.id]?.contains(item.assetId) == true) }
        return item.takeIf { !onSale }
    }

    /** The suggested price: the lowest on sale, else the Steam price. */
    private fun referencePrice(state: ServerState, goods: ServerState.Goods): String =
        state.marketPrice(goods.id)?.toPlainString() ?: goods.steamPrice

    fun installListing(table: RouteTable) {
        val preview: Handler = signedIn { call, state, user ->
            val items = assetsOf(call).mapNotNull { listable(state, user, it) }
            if (items.isEmpty()) return@signedIn Answers.invalidArgument("No item can be listed")
            val goods = items.map { state.goods.getValue(it.goodsId) }.distinct()
            Answers.ok(linkedMapOf(
                "add_desc_allowed" to false,
                "items" to items.map { item ->
                    val itemGoods = state.goods.getValue(item.goodsId)
                    val price = referencePrice(state, itemGoods)
                    linkedMapOf(
                        "asset_info" to linkedMapOf("assetid" to item.assetId, "appid" to state.game(itemGoods.game)?.appId,
                            "contextid" to "2", "goods_id" to itemGoods.id, "classid" to itemGoods.id, "instanceid" to "0"),
                        "asset_detail" to linkedMapOf("assetid" to item.assetId, "goods_id" to itemGoods.id),
                        "group_key" to itemGoods.id,
                        "sell_reference_price" to price,
                        "price" to price,
                        "is_sellable" to true,
                    )
                },
                "goods_infos" to goods.associate { it.id to Shapes.marketGoods(state, it, user.id) },
            ))
        }
        for (mode in listOf("auto", "manual", "manual_plus")) table.post("/api/market/sell_order/preview/$mode/v2", preview)
        table.post("/api/market/sell_order/preview/bundle_inventory", preview)

        // One sell order per asset; the assets that could not be listed come back with their error code.
        for ((path, mode) in listOf("auto" to "auto", "manual" to "manual", "manual_plus/v2" to "manual_plus")) {
            table.post("/api/market/sell_order/create/$path", signedIn { call, state, user ->
                val failures = linkedMapOf<String, String>()
                for (asset in assetsOf(call)) {
                    val id = asset["assetid"]?.toString().orEmpty()
                    val item = listable(state, user, asset)
                    val price = asset["price"]?.toString()?.toBigDecimalOrNull()
                    when {
                        item == null -> failures[id] = "Asset Not Found"
                        price == null || price.signum() <= 0 -> failures[id] = "Invalid Price"
                        else -> ServerState.SellOrder(state.newId("S"), item.goodsId, user.id, price.setScale(2, RoundingMode.HALF_UP).toPlainString(),
                            item.assetId, mode = mode, steamId = call.param("steamid") ?: user.steamId).let { state.sellOrders[it.id] = it }
                    }
                }
                Answers.ok(failures)
            })
        }

        // The assets together as one sell order at one price.
        table.post("/api/market/sell_order/create/bundle_inventory", signedIn { call, state, user ->
            val assets = assetsOf(call)
            val items = assets.mapNotNull { listable(state, user, it) }
            val price = call.json["price"]?.toString()?.toBigDecimalOrNull()
            when {
                assets.size < 2 || items.size != assets.size -> Answers.invalidArgument("A package needs two or more items that can be listed")
                price == null || price.signum() <= 0 -> Answers.invalidArgument("Invalid Price")
                else -> {
                    val order = ServerState.SellOrder(state.newId("S"), items.first().goodsId, user.id, price.setScale(2, RoundingMode.HALF_UP).toPlainString(),
                        items.first().assetId, mode = MODE_PACKAGE, steamId = call.param("steamid") ?: user.steamId)
                    state.sellOrders[order.id] = order
                    packages(state)[order.id] = items.map { it.assetId }
                    Answers.ok(linkedMapOf("sell_order_id" to order.id))
                }
            }
        })
    }
}
