/*
 * Stand-in for the app's API server: a seller's bargain settings on one listing (whether buyers may
 * bargain, and the reserve price).
 */
package server

import java.math.BigDecimal

object BargainSettingRoutes {

    fun installBargainSettings(table: RouteTable) {
        table.post("/api/market/sell_order/allow_bargain/update", signedIn { call, state, user ->
            val order = ownOnSale(call, state, user) ?: return@signedIn Answers.error(Answers.NOT_FOUND, "No such sell order")
            order.allowBargain = call.param("allow_bargain")?.toBooleanStrictOrNull()
                ?: return@signedIn Answers.invalidArgument("allow_bargain is required")
            Answers.ok(null)
        })
        // The reserve price must lie above zero and below the listing's price.
        table.post("/api/market/sell_order/seller_reserve_price/set", signedIn { call, state, user ->
            val order = ownOnSale(call, state, user) ?: return@signedIn Answers.error(Answers.NOT_FOUND, "No such sell order")
            val price = call.param("seller_reserve_price")?.toBigDecimalOrNull()
            if (price == null || price <= BigDecimal.ZERO || price >= BigDecimal(order.price)) {
                return@signedIn Answers.invalidArgument("The reserve price must lie between 0 and the listing's price")
            }
            order.reservePrice = price.toPlainString()
            Answers.ok(null)
        })
        table.post("/api/market/sell_order/seller_reserve_price/unset", signedIn { call, state, user ->
            val order = ownOnSale(call, state, user) ?: return@signedIn Answers.error(Answers.NOT_FOUND, "No such sell order")
            order.reservePrice = null
            Answers.ok(null)
        })
    }

    private fun ownOnSale(call: Call, state: ServerState, user: ServerState.User): ServerState.SellOrder? =
        call.param("sell_order_id")?.let { state.sellOrders[it] }
            ?.takeIf { it.sellerId == user.id && it.state == ServerState.STATE_ON_SALE }
}
