/*
 * Stand-in for the app's API server: the user's bookmarked goods and sell orders
 * (`/account/api/bookmark/{goods,sell_order}`), cleaning the expired sell-order bookmarks, pinning
 * a bookmark on top (`/account/api/top_bookmark`) and removing bookmarks of any kind
 * (`/account/api/delete_bookmark/batch`; SocialActionRoutes adds them). Bookmarks are kept in ServerState.bookmarks (goods) and
 * ServerState.sellOrderBookmarks, oldest first: lists show the last bookmarked (or pinned) first.
 */
package server

import java.math.BigDecimal

object BookmarkRoutes {

    fun installBookmarks(table: RouteTable) {
        // One page of the user's bookmarked goods of a game, last bookmarked first (or by price), matching the search.
        table.get("/account/api/bookmark/goods", signedIn { call, state, user ->
            val game = call.param("game") ?: "csgo"
            val search = call.param("search").orEmpty()
            val goods = state.bookmarks[user.id].orEmpty().reversed().mapNotNull { state.goods[it] }
                .filter { it.game == game && it.name.contains(search, ignoreCase = true) }.sortedByPrice(call) { state.marketPrice(it.id) }
            val shapes = goods.map { Shapes.marketGoods(state, it, user.id) }
            val total = shapes.sumOf { BigDecimal(it["sell_min_price"] as String) }
            Answers.ok(Shapes.page(shapes, call.intParam("page_num", 1), call.intParam("page_size", 20), mapOf("total_amount" to total.toPlainString())) {
                linkedMapOf("id" to it["id"], "type" to "goods", "goods" to it)
            })
        })
        // One page of the user's bookmarked sell orders of a game (expired ones too), last bookmarked first (or by price).
        table.get("/account/api/bookmark/sell_order", signedIn { call, state, user ->
            val game = call.param("game") ?: "csgo"
            val search = call.param("search").orEmpty()
            val orders = state.sellOrderBookmarks[user.id].orEmpty().reversed().mapNotNull { state.sellOrders[it] }
                .filter { state.goods[it.goodsId]?.let { g -> g.game == game && g.name.contains(search, ignoreCase = true) } == true }
                .sortedByPrice(call) { BigDecimal(it.price) }
            val pageNum = call.intParam("page_num", 1)
            val pageSize = call.intParam("page_size", 20)
            @Suppress("UNCHECKED_CAST")
            val shown = Shapes.page(orders, pageNum, pageSize) { it }["items"] as List<ServerState.SellOrder>
            Answers.ok(Shapes.page(orders, pageNum, pageSize, mapOf(
                "goods_infos" to shown.map { it.goodsId }.distinct().mapNotNull { state.goods[it] }.associate { it.id to Shapes.goodsSummary(state, it) },
                "user_infos" to shown.map { it.sellerId }.distinct().mapNotNull { state.users[it] }.associate { it.id to ZoneRoutes.basicUser(it) },
                "total_amount" to orders.sumOf { BigDecimal(it.price) }.toPlainString(),
                "has_announcement" to false,
            )) { Shapes.sellOrder(state, it) })
        })
        // Drops the user's bookmarks of the game's sell orders that are no longer on sale.
        table.post("/account/api/bookmark/sell_order/clean_expired", signedIn { call, state, user ->
            val game = call.param("game") ?: "csgo"
            state.sellOrderBookmarks[user.id]?.removeAll { id ->
                val order = state.sellOrders[id]
                order == null || (state.goods[order.goodsId]?.game == game && order.state != ServerState.STATE_ON_SALE)
            }
            Answers.ok(null)
        })
        // Moves one bookmark (target_type, target_id) to the top of its list.
        table.add("PUT", "/account/api/top_bookmark", signedIn { call, state, user ->
            // Articles are kept by bookmark time: pinning one bookmarks it again now.
            if (call.param("target_type") == "article") {
                val articles = state.news.bookmarks[user.id]
                val id = call.param("target_id").orEmpty()
                if (articles?.containsKey(id) != true) return@signedIn Answers.invalidArgument("Not bookmarked: $id")
                articles[id] = ServerState.now()
                return@signedIn Answers.ok(null)
            }
            val ids = bookmarksOf(state, call.param("target_type"), user)
                ?: return@signedIn Answers.invalidArgument("Unknown target type ${call.param("target_type")}")
            val id = call.param("target_id").orEmpty()
            if (!ids.remove(id)) return@signedIn Answers.invalidArgument("Not bookmarked: $id")
            ids.add(id)
            Answers.ok(null)
        })
        // Removes the user's bookmarks of the comma-joined target_ids of target_type.
        table.add("PUT", "/account/api/delete_bookmark/batch", signedIn { call, state, user ->
            val removed = call.param("target_ids").orEmpty().split(',').filter { it.isNotBlank() }.toSet()
            if (call.param("target_type") == "article") {
                state.news.bookmarks[user.id]?.keys?.removeAll(removed)
                return@signedIn Answers.ok(null)
            }
            val ids = SocialActionRoutes.bookmarks(state, user.id, call.param("target_type"))
                ?: return@signedIn Answers.invalidArgument("Unknown target type ${call.param("target_type")}")
            ids.removeAll(removed)
            Answers.ok(null)
        })
    }

    /** The user's bookmarks of a target type ("goods", "sell_order"), oldest first; null for another type. */
    private fun bookmarksOf(state: ServerState, type: String?, user: ServerState.User): MutableSet<String>? = when (type) {
        "goods" -> state.bookmarks.getOrPut(user.id) { LinkedHashSet() }
        "sell_order" -> state.sellOrderBookmarks.getOrPut(user.id) { LinkedHashSet() }
        else -> null
    }
}
