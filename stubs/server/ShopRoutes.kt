/*
 * Stand-in for the app's API server: a user's shop page (`/api/market/shop/{userId}/{info,sell_order}`):
 * the seller's profile with their store's state and their count of articles and snippets, and their
 * items on sale in a game, searchable.
 */
package server

object ShopRoutes {

    /** The id in `/api/market/shop/<id>/...`. */
    private fun shopOwner(call: Call, state: ServerState): ServerState.User? =
        state.users[call.path.trimEnd('/').split('/').getOrNull(4) ?: ""]

    fun installShop(table: RouteTable) {
        table.get("/api/market/shop/{userId}/info") { call, state ->
            val user = shopOwner(call, state) ?: return@get Answers.error(Answers.NOT_FOUND, "No such user")
            Answers.ok(linkedMapOf(
                "seller_info" to linkedMapOf("user_id" to user.id, "avatar" to user.avatar, "nickname" to user.nickname,
                    "allow_bundle_inventory" to true, "has_bundle_inventory_order" to PackageDealRoutes.packagesOf(state, user.id).isNotEmpty(),
                    "v_types" to user.vipTypes, "active_level" to state.userMeta[user.id]?.get("active_level"),
                    // The author's articles and flash snippets, which give the page its Articles and Snippet tabs.
                    "article_count" to state.news.articles.values.count { it.authorId == user.id && it.type == "article" },
                    "blog_count" to state.news.articles.values.count { it.authorId == user.id && it.type != "article" }),
                "seller_stats" to linkedMapOf("7" to null),
                "store_state" to StoreRoutes.store(state, user.id).state,
                "hide_tab_list" to emptyList<String>(),
            ))
        }
        table.get("/api/market/shop/{userId}/sell_order") { call, state ->
            val user = shopOwner(call, state) ?: return@get Answers.error(Answers.NOT_FOUND, "No such user")
            val game = call.param("game")
            val search = call.param("search")?.trim()?.lowercase()
            val orders = state.sellOrders.values.filter { order ->
                val goods = state.goods.getValue(order.goodsId)
                order.sellerId == user.id && order.state == ServerState.STATE_ON_SALE && (game == null || goods.game == game) &&
                    (search.isNullOrEmpty() || goods.name.lowercase().contains(search))
            }
            val goods = orders.map { state.goods.getValue(it.goodsId) }.distinct()
            Answers.ok(Shapes.page(orders, call.intParam("page_num", 1), call.intParam("page_size", 20), mapOf(
                "goods_infos" to goods.associate { it.id to Shapes.goodsSummary(state, it) },
                "user_infos" to mapOf(user.id to ZoneRoutes.basicUser(user)),
            )) { Shapes.sellOrder(state, it) })
        }
    }
}
