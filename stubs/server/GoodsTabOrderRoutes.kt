/*
 * Stand-in for the app's API server: the order of a goods page's tabs that a user saved
 * (`/api/market/goods_tab_change`), kept per user and goods in ServerState.User.goodsTabOrder.
 */
package server

object GoodsTabOrderRoutes {

    fun installGoodsTabOrder(table: RouteTable) {
        // Body {"goods_id": ..., "tab_ids": [ids, first to last]}; the ids must be distinct.
        table.post("/api/market/goods_tab_change") { call, state ->
            val user = state.userOfSession(call.sessionToken) ?: return@post Answers.loginRequired()
            val goodsId = call.json["goods_id"]?.toString() ?: return@post Answers.invalidArgument("goods_id is required")
            val ids = (call.json["tab_ids"] as? List<*>)?.map { (it as Number).toInt() }
                ?: return@post Answers.invalidArgument("tab_ids is required")
            if (ids.isEmpty() || ids.toSet().size != ids.size) return@post Answers.invalidArgument("tab_ids must be distinct")
            user.goodsTabOrder[goodsId] = ids
            Answers.ok(null)
        }
    }
}
