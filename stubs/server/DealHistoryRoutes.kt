/*
 * Stand-in for the app's API server: the recent deals of one goods (`/api/market/goods/bill_order`),
 * the goods page's deal history tab: the bill orders whose sell order was sold (rents, payments still
 * open and cancelled orders are no deals), the latest sale first.
 */
package server

object DealHistoryRoutes {

    /** The deals of [goodsId]: each bill order with the sell order it sold, the latest sale first. */
    fun deals(state: ServerState, goodsId: String): List<Pair<ServerState.Order, ServerState.SellOrder>> = state.orders.values
        .filter { it.goodsId == goodsId && it.id !in state.rents }
        .mapNotNull { order -> state.sellOrders[order.sellOrderId]?.takeIf { it.state == PayRoutes.SELL_ORDER_SOLD }?.let { order to it } }
        .sortedByDescending { (_, sold) -> sold.updatedAt }

    fun installDealHistory(table: RouteTable) {
        table.get("/api/market/goods/bill_order") { call, state ->
            val goodsId = call.param("goods_id") ?: return@get Answers.invalidArgument("goods_id is required")
            val goods = state.goods[goodsId] ?: return@get Answers.error(Answers.NOT_FOUND, "No goods $goodsId")
            Answers.ok(mapOf("items" to deals(state, goods.id).map { (order, sold) ->
                @Suppress("UNCHECKED_CAST")
                linkedMapOf(
                    "goods_id" to goods.id,
                    "asset_info" to (Shapes.sellOrder(state, sold)["asset_info"] as Map<String, Any?>) + ("paintwear" to sold.paintWear),
                    "price" to order.price,
                    "type" to "sell_order",
                    "updated_at" to sold.updatedAt,
                )
            }))
        }
    }
}
