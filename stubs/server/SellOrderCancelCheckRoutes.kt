/*
 * Stand-in for the app's API server: the check before a seller cancels sell orders
 * (`/api/market/sell_order/cancel/check_rate_limit`). Cancelling many orders within an hour is
 * limited; the check warns when the orders asked for would pass that limit, and the seller may
 * still go on.
 */
package server

object SellOrderCancelCheckRoutes {

    /** How many sell orders a seller may cancel within an hour before the rate limit applies. */
    const val CANCELS_PER_HOUR = 20

    fun installSellOrderCancelCheck(table: RouteTable) {
        table.post("/api/market/sell_order/cancel/check_rate_limit", signedIn { call, state, user ->
            val ids = (call.json["sell_orders"] as? List<*>)?.map { it.toString() }.orEmpty()
            val folds = (call.json["fold_items"] as? List<*>).orEmpty()
            if (ids.isEmpty() && folds.isEmpty()) return@signedIn Answers.invalidArgument("No sell orders given")
            val since = ServerState.now() - 3600
            val recent = state.sellOrders.values.count {
                it.sellerId == user.id && it.state == ShelfRoutes.STATE_CANCELED && it.updatedAt >= since
            }
            if (recent + ids.size + folds.size > CANCELS_PER_HOUR) {
                Answers.error("Request Rate Will Be Limited", "Cancelling more orders now will limit your listings for an hour")
            } else {
                Answers.ok(null)
            }
        })
    }
}
