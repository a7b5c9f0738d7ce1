/*
 * Stand-in for the app's API server: the lessor's items out on lease (`/api/market/rent_out/renting`),
 * the store's lease tab: the leases in ServerState.rents of the signed-in lessor still running or
 * coming back, latest first, with totals over them (income: the rent of their days; amount: the
 * deposits that stand for the items' value).
 */
package server

import java.math.BigDecimal

object RentOutRoutes {

    fun installRentOut(table: RouteTable) {
        table.get("/api/market/rent_out/renting", signedIn { call, state, user ->
            val game = call.param("game")
            val out = state.orders.values.mapNotNull { order -> state.rents[order.id]?.let { order to it } }
                .filter { (order, rent) ->
                    order.sellerId == user.id && rent.state != ServerState.RENT_BOUGHT_OUT &&
                        (game == null || state.goods[order.goodsId]?.game == game)
                }
                .sortedByDescending { (order, _) -> order.createdAt }
            val income = out.fold(BigDecimal.ZERO) { sum, (_, rent) -> sum + BigDecimal(rent.unitPrice) * BigDecimal(rent.days) }
            val amount = out.fold(BigDecimal.ZERO) { sum, (_, rent) -> sum + BigDecimal(rent.deposit) }
            val goods = out.map { it.first.goodsId }.distinct().map { state.goods.getValue(it) }
            Answers.ok(Shapes.page(out, call.intParam("page_num", 1), call.intParam("page_size", 20), mapOf(
                "goods_infos" to goods.associate { it.id to Shapes.goodsSummary(state, it) },
                "statistics" to linkedMapOf("income" to income.toPlainString(), "amount" to amount.toPlainString(), "total_count" to out.size),
            )) { (order, rent) -> RentOrderRoutes.billOrder(state, order, rent) })
        })
    }
}
