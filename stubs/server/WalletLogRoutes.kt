/*
 * Stand-in for the app's API server: the wallet's money movements (`/api/asset/flow/log/`), made
 * from the orders the user bought and sold, and the users' Alipay balances.
 */
package server

import java.math.BigDecimal
import java.util.WeakHashMap

private val alipayWalletsOfState = WeakHashMap<ServerState, MutableMap<String, BigDecimal>>()

/**
 * Each user's Alipay balance (user id to amount; 0 for a user without one): the wallet summary
 * sends it, and the wallet log offers the Alipay log while it is not 0.
 */
val ServerState.alipayWallets: MutableMap<String, BigDecimal>
    get() = synchronized(alipayWalletsOfState) { alipayWalletsOfState.getOrPut(this) { LinkedHashMap() } }

/** The wallet log: newest first, filtered by `start_time`/`end_time` (seconds) and paged. */
fun installWalletLog(table: RouteTable) {
    table.get("/api/asset/flow/log", signedIn { call, state, user ->
        val from = call.param("start_time")?.toLongOrNull()
        val to = call.param("end_time")?.toLongOrNull()
        val movements = state.orders.values
            .filter { it.buyerId == user.id || it.sellerId == user.id }
            .filter { (from == null || it.createdAt >= from) && (to == null || it.createdAt <= to) }
            .sortedByDescending { it.createdAt }
        val pageNum = call.intParam("page_num", 1)
        if (pageNum < 1) {
            return@signedIn Answers.invalidArgument("page_num must be at least 1")
        }
        val balance = state.wallets[user.id] ?: BigDecimal.ZERO
        Answers.ok(Shapes.page(movements, pageNum, call.intParam("page_size", 20),
            mapOf("summary" to mapOf("balance" to balance.toDouble()))) { order ->
            val goods = state.goods[order.goodsId]?.name ?: order.goodsId
            val bought = order.buyerId == user.id
            linkedMapOf(
                "id" to "F${order.id}${if (bought) "b" else "s"}",
                "created_at" to order.createdAt,
                "description" to (if (bought) "Bought $goods" else "Sold $goods"),
                // The seller gets the price less the fee.
                "change" to if (bought) order.price else BigDecimal(order.price).subtract(BigDecimal(state.fee(order.price))).toPlainString(),
                "is_income" to !bought,
            )
        })
    })
}
