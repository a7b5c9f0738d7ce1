/*
 * Stand-in for the app's API server: the goods page's tabs beyond its on-sale list: the paint-wear
 * ranking of a goods' items on sale (`/api/market/paintwear_rank`) and the goods recommended beside
 * a goods (`/api/market/goods/recommendation`). Rent offers come from `/api/market/goods/sell_order`
 * with `order_type=rent` (Routes.installMarket), the orders whose SellOrder.rent is set.
 */
package server

import java.math.BigDecimal

object GoodsTabsRoutes {

    fun installGoodsTabs(table: RouteTable) {
        // The goods' items on sale that have a wear, lowest wear first ("desc" puts the highest
        // first); `rank_info.ranks` holds the signed-in user's own ranked items.
        table.get("/api/market/paintwear_rank") { call, state ->
            val goodsId = call.param("goods_id") ?: return@get Answers.invalidArgument("goods_id is required")
            val goods = state.goods[goodsId] ?: return@get Answers.error(Answers.NOT_FOUND, "No goods $goodsId")
            val byWear = state.onSale(goods.id).filter { it.paintWear != null }.sortedBy { BigDecimal(it.paintWear) }
            val ranked = if (call.param("order_type") == "desc") byWear.reversed() else byWear
            val me = state.userOfSession(call.sessionToken)
            val mine = ranked.filter { it.sellerId == me?.id }
            val page = Shapes.page(ranked, call.intParam("page_num", 1), call.intParam("page_size", 20)) { rankItem(state, it) }
            Answers.ok(page + ("rank_info" to linkedMapOf(
                "ranks" to mine.map { rankItem(state, it) },
                "goods_infos" to mapOf(goods.id to Shapes.goodsSummary(state, goods)),
                "user_infos" to listOfNotNull(me).associate { it.id to ZoneRoutes.basicUser(it) },
            )))
        }

        // Other goods of the goods' game, those with the most items on sale first.
        table.get("/api/market/goods/recommendation") { call, state ->
            val goodsId = call.param("goods_id") ?: return@get Answers.invalidArgument("goods_id is required")
            val goods = state.goods[goodsId] ?: return@get Answers.error(Answers.NOT_FOUND, "No goods $goodsId")
            val others = state.goods.values.filter { it.game == goods.game && it.id != goods.id }
                .sortedByDescending { state.onSale(it.id).size }
            Answers.ok(Shapes.page(others, call.intParam("page_num", 1), call.intParam("page_size", 20)) {
                mapOf("goods" to goodsWithPrice(state, it))
            })
        }
    }

    /** A goods as `market/model/Goods`, with its lowest price on sale. */
    fun goodsWithPrice(state: ServerState, goods: ServerState.Goods): Map<String, Any?> =
        Shapes.goodsSummary(state, goods) + ("sell_min_price" to state.marketPrice(goods.id)?.toPlainString())

    /** `market/model/RankItem`: the item's asset with its wear, its goods and its sell order. */
    @Suppress("UNCHECKED_CAST")
    private fun rankItem(state: ServerState, order: ServerState.SellOrder): Map<String, Any?> {
        val goods = state.goods.getValue(order.goodsId)
        val sellOrder = Shapes.sellOrder(state, order)
        return linkedMapOf(
            "asset_info" to (sellOrder["asset_info"] as Map<String, Any?>) + ("paintwear" to order.paintWear),
            "goods" to Shapes.goodsSummary(state, goods),
            "sell_order" to sellOrder,
        )
    }
}
