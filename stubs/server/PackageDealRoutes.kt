/*
 * Stand-in for the app's API server: package deals (several items sold together as one sell order,
 * listed through `/api/market/sell_order/create/bundle_inventory`, see ListingRoutes): a user's
 * packages on sale (`/api/market/bundle_inventory/on_sale`, a shop's with `user_id`, else the
 * signed-in user's own), the goods one package holds, sold or not (`/api/market/bundle_inventory/overview`), and
 * the packages that hold a goods (`/api/market/goods/bundle_sell_order`).
 */
package server

import java.math.BigDecimal

object PackageDealRoutes {

    /** Lists the items of [goodsIds] (new Steam assets of [seller], in its Steam account [steamId] if told) together as one package at [price]. */
    fun addPackage(state: ServerState, seller: ServerState.User, price: String, goodsIds: List<String>, steamId: String? = null): ServerState.SellOrder {
        val assets = goodsIds.map { ServerState.SteamAsset(state.newId("A"), seller.id, it).also { a -> state.steamInventory[a.assetId] = a } }
        val order = ServerState.SellOrder(state.newId("S"), goodsIds.first(), seller.id, price, assets.first().assetId, mode = ListingRoutes.MODE_PACKAGE, steamId = steamId)
        state.sellOrders[order.id] = order
        ListingRoutes.packages(state)[order.id] = assets.map { it.assetId }
        return order
    }

    /** The packages on sale and the assets each holds. */
    private fun onSale(state: ServerState): Map<ServerState.SellOrder, List<ServerState.SteamAsset>> =
        ListingRoutes.packages(state).mapNotNull { (id, assetIds) ->
            state.sellOrders[id]?.takeIf { it.state == ServerState.STATE_ON_SALE }?.let { it to assetIds.mapNotNull { a -> state.steamInventory[a] } }
        }.toMap()

    fun packagesOf(state: ServerState, userId: String): List<ServerState.SellOrder> = onSale(state).keys.filter { it.sellerId == userId }

    fun packagesHolding(state: ServerState, goodsId: String): List<ServerState.SellOrder> =
        onSale(state).filter { (_, assets) -> assets.any { it.goodsId == goodsId } }.keys.toList()

    private fun assetInfo(state: ServerState, asset: ServerState.SteamAsset): Map<String, Any?> = linkedMapOf(
        "assetid" to asset.assetId, "appid" to state.game(state.goods.getValue(asset.goodsId).game)?.appId,
        "contextid" to "2", "goods_id" to asset.goodsId, "classid" to asset.goodsId, "instanceid" to "0",
    )

    /** A page of packages as sell orders with their first [previewCount] assets, and the goods and sellers they name. */
    private fun packagePage(call: Call, state: ServerState, orders: List<ServerState.SellOrder>): Map<String, Any?> {
        val assets = onSale(state)
        val previewCount = call.intParam("preview_count", 4)
        val goods = orders.flatMap { o -> listOf(o.goodsId) + assets[o].orEmpty().map { it.goodsId } }.distinct().map { state.goods.getValue(it) }
        val page = Shapes.page(orders, call.intParam("page_num", 1), call.intParam("page_size", 20), mapOf(
            "total_count" to orders.size.toString(),
            "total_amount" to orders.sumOf { BigDecimal(it.price) }.toPlainString(),
            "goods_infos" to goods.associate { it.id to Shapes.goodsSummary(state, it) },
            "user_infos" to orders.map { it.sellerId }.distinct().mapNotNull { state.users[it] }.associate { it.id to ZoneRoutes.basicUser(it) },
        )) { order ->
            Shapes.sellOrder(state, order) + mapOf(
                "preview_asset_infos" to assets[order].orEmpty().take(previewCount).map { assetInfo(state, it) },
                "asset_count" to assets[order].orEmpty().size,
            )
        }
        return page
    }

    fun installPackageDeals(table: RouteTable) {
        // The packages of a seller (user_id, else the user's own), or with tab=market every seller's, newest first (or by
        // price); with `search`, those holding a goods whose name holds it; with `steamid`, those in that Steam account (a
        // package of no told account under every one).
        table.get("/api/market/bundle_inventory/on_sale") { call, state ->
            val market = call.param("tab") == "market"
            val userId = call.param("user_id") ?: state.userOfSession(call.sessionToken)?.id
            if (userId == null && !market) return@get Answers.loginRequired()
            val game = call.param("game") ?: "csgo"
            val search = call.param("search")?.trim().orEmpty()
            val steamId = call.param("steamid")
            val orders = onSale(state).filter { (order, assets) ->
                (market || order.sellerId == userId) && (search.isEmpty() || assets.any { state.goods.getValue(it.goodsId).name.contains(search, ignoreCase = true) }) &&
                    order.inSteamAccount(steamId)
            }.keys.filter { state.goods.getValue(it.goodsId).game == game }.sortedByDescending { it.createdAt }.sortedByPrice(call) { BigDecimal(it.price) }
            Answers.ok(packagePage(call, state, orders))
        }

        table.get("/api/market/goods/bundle_sell_order") { call, state ->
            val goodsId = call.param("goods_id") ?: return@get Answers.invalidArgument("goods_id is required")
            Answers.ok(packagePage(call, state, packagesHolding(state, goodsId).sortedBy { BigDecimal(it.price) }))
        }

        // One row a goods of the package: an asset of it, how many the package holds and the goods' lowest price on sale.
        table.get("/api/market/bundle_inventory/overview") { call, state ->
            val id = call.param("sell_order_id") ?: return@get Answers.invalidArgument("sell_order_id is required")
            // Sold packages too: the deliveries open the packages they sold.
            val order = state.sellOrders[id]?.takeIf { it.mode == ListingRoutes.MODE_PACKAGE } ?: return@get Answers.error(Answers.NOT_FOUND, "No such package")
            val assets = ListingRoutes.packages(state)[id].orEmpty().mapNotNull { state.steamInventory[it] }
            val rows = assets.groupBy { it.goodsId }.map { (goodsId, assets) ->
                val goods = state.goods.getValue(goodsId)
                linkedMapOf(
                    "asset" to assetInfo(state, assets.first()),
                    "goods" to GoodsTabsRoutes.goodsWithPrice(state, goods),
                    "count" to assets.size,
                    "price" to state.onSale(goodsId).filter { it.mode != ListingRoutes.MODE_PACKAGE }.minOfOrNull { BigDecimal(it.price) }?.toPlainString(),
                )
            }
            Answers.ok(linkedMapOf(
                "items" to rows,
                "summary" to linkedMapOf("asset_count" to assets.size, "price" to order.price),
                "total_count" to rows.size, "page_num" to 1, "total_page" to 1,
            ))
        }
    }
}
