/*
 * Stand-in for the app's API server: the lessor's side of the store's lease tab. The lease shelf
 * (`/api/market/rent_order/on_shelve`) lists the signed-in user's sell orders on sale that are also
 * offered for rent; the rent-out orders page reads the lessor's leases from
 * `/api/market/rent_out/history` (RentOrderRoutes), whose totals [statistics] gives.
 */
package server

import java.math.BigDecimal

object RentOutRoutes {

    /**
     * The totals over the leases of [orders] (`statistics`): their count, the rent of their days
     * (income) and the deposits that stand for the items' value (amount).
     */
    fun statistics(state: ServerState, orders: List<ServerState.Order>): Map<String, Any?> {
        val rents = orders.mapNotNull { state.rents[it.id] }
        val income = rents.fold(BigDecimal.ZERO) { sum, rent -> sum + BigDecimal(rent.unitPrice) * BigDecimal(rent.days) }
        val amount = rents.fold(BigDecimal.ZERO) { sum, rent -> sum + BigDecimal(rent.deposit) }
        return mapOf("statistics" to linkedMapOf("income" to income.toPlainString(), "amount" to amount.toPlainString(), "total_count" to rents.size))
    }

    fun installRentOut(table: RouteTable) {
        table.get("/api/market/rent_order/on_shelve", signedIn { call, state, user ->
            val game = call.param("game") ?: "csgo"
            val search = call.param("search")?.trim()?.lowercase()
            val orders = state.sellOrders.values.filter { order ->
                val goods = state.goods[order.goodsId]
                order.sellerId == user.id && order.state == ServerState.STATE_ON_SALE && order.rent != null && goods?.game == game &&
                    (search.isNullOrEmpty() || goods.name.lowercase().contains(search))
            }.sortedByDescending { it.createdAt }.sortedByPrice(call) { order -> order.rent?.let { BigDecimal(it.unitPrice) } }
            val goods = orders.map { it.goodsId }.distinct().map { state.goods.getValue(it) }
            Answers.ok(Shapes.page(orders, call.intParam("page_num", 1), call.intParam("page_size", 60), mapOf(
                "goods_infos" to goods.associate { it.id to Shapes.goodsSummary(state, it) },
                "user_infos" to mapOf(user.id to ZoneRoutes.basicUser(user)),
                "total_amount" to orders.sumOf { BigDecimal(it.price) }.toPlainString(),
            )) { Shapes.sellOrder(state, it) })
        })
    }
}
