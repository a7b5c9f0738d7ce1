/*
 * Stand-in for the app's API server: what the selling panel asks besides the fee. The bidding
 * preview (`/api/market/get_prices_from_incomes`) gives, for each goods asked, the listing price
 * that leaves the income asked after the fee, and the prices its buy orders offer; the bulk bargain
 * setting (`/api/market/sell_order/seller_reserve_price/set/batch`) saves whether each listing
 * takes bargains and its reserve price, which `/api/market/sell_order/seller_reserve_price` reads.
 */
package server

import java.math.BigDecimal
import java.math.RoundingMode

object SellingPanelRoutes {

    private fun list(call: Call, name: String): List<String> =
        call.param(name).orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }

    fun installSellingPanel(table: RouteTable) {
        // goods_ids and incomes are parallel lists: the nth income is asked for the nth goods.
        table.get("/api/market/get_prices_from_incomes", signedIn { call, state, _ ->
            val goodsIds = list(call, "goods_ids")
            val incomes = list(call, "incomes").map { it.toBigDecimalOrNull() ?: return@signedIn Answers.invalidArgument("Invalid income") }
            if (goodsIds.size != incomes.size) return@signedIn Answers.invalidArgument("goods_ids and incomes differ in length")
            val items = goodsIds.zip(incomes).map { (goodsId, income) ->
                if (state.goods[goodsId] == null) return@signedIn Answers.error(Answers.NOT_FOUND, "No such goods")
                linkedMapOf(
                    "goods_id" to goodsId,
                    "income" to income.toPlainString(),
                    "price" to income.divide(BigDecimal.ONE - state.feeRate, 2, RoundingMode.UP).toPlainString(),
                    "buy_order_prices" to state.buying(goodsId).filter { it.num > 0 }
                        .map { BigDecimal(it.price) }.sortedDescending().map { it.toPlainString() },
                )
            }
            Answers.ok(linkedMapOf("items" to items))
        })
        // Every entry is checked before any is saved: the listing must be the seller's and on sale,
        // and a reserve price must lie above zero and below the listing's price.
        table.post("/api/market/sell_order/seller_reserve_price/set/batch", signedIn { call, state, user ->
            val entries = (call.json["sell_orders"] as? List<*>)?.filterIsInstance<Map<*, *>>()
            if (entries.isNullOrEmpty()) return@signedIn Answers.invalidArgument("sell_orders is required")
            val changes = entries.map { entry ->
                val order = (entry["sell_order_id"] as? String)?.let { state.sellOrders[it] }
                    ?.takeIf { it.sellerId == user.id && it.state == ServerState.STATE_ON_SALE }
                    ?: return@signedIn Answers.error(Answers.NOT_FOUND, "No such sell order")
                val allow = entry["allow_bargain"] as? Boolean ?: return@signedIn Answers.invalidArgument("allow_bargain is required")
                val price = entry["seller_reserve_price"]?.let { Json.scalarText(it).toBigDecimalOrNull() ?: BigDecimal.ZERO }
                if (price != null && (price <= BigDecimal.ZERO || price >= BigDecimal(order.price))) {
                    return@signedIn Answers.invalidArgument("The reserve price must lie between 0 and the listing's price")
                }
                Triple(order, allow, price)
            }
            changes.forEach { (order, allow, price) ->
                order.allowBargain = allow
                order.reservePrice = price?.toPlainString()
            }
            Answers.ok(null)
        })
    }
}
