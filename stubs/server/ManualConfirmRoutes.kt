/*
 * Stand-in for the app's API server: the manual-confirmation detail of a bill order
 * (`/api/market/bill_order/manual_confirm/info`), for the orders whose seller sends the item by
 * hand: the order as its buyer or seller sees it, with the progress and the step due for that side.
 */
package server

import java.util.WeakHashMap

private val manualOrdersOfState = WeakHashMap<ServerState, MutableSet<String>>()

/** The ids of the orders this server has the seller confirm by hand. */
val ServerState.manualConfirmOrders: MutableSet<String>
    get() = synchronized(manualOrdersOfState) { manualOrdersOfState.getOrPut(this) { linkedSetOf() } }

object ManualConfirmRoutes {

    const val WAITING_TEXT = "Waiting for the seller to send the item"
    const val SELLER_STEP = "Send the item"
    const val BUYER_STEP = "Accept the trade offer"

    /** The progress of [order] and the step due for [userId]'s side; no steps once the order is no longer paid and waiting. */
    private fun manualConfirm(order: ServerState.Order, userId: String): Map<String, Any?> {
        if (order.state != ServerState.ORDER_PAID) return linkedMapOf("text" to "Trade completed", "operation" to linkedMapOf("steps" to emptyList<Any>()))
        val step = if (userId == order.sellerId) {
            linkedMapOf("title" to SELLER_STEP, "content" to "Send the trade offer on Steam, then confirm it here")
        } else {
            linkedMapOf("title" to BUYER_STEP, "content" to "The seller sends the item by hand; accept the offer on Steam")
        }
        return linkedMapOf(
            "text" to WAITING_TEXT,
            "expire_time" to ServerState.now() + 12 * 3600,
            "operation" to linkedMapOf("steps" to listOf(step)),
        )
    }

    fun installManualConfirm(table: RouteTable) {
        table.get("/api/market/bill_order/manual_confirm/info", signedIn { call, state, user ->
            val order = state.orders[call.param("bill_order_id")]?.takeIf { user.id == it.buyerId || user.id == it.sellerId }
                ?: return@signedIn Answers.invalidArgument("No such order")
            if (order.id !in state.manualConfirmOrders) return@signedIn Answers.invalidArgument("The order is not confirmed by hand")
            val billOrder = LinkedHashMap(SellHistoryRoutes.billOrder(state, order))
            billOrder["manual_confirm"] = manualConfirm(order, user.id)
            val users = listOf(order.buyerId, order.sellerId).mapNotNull { state.users[it] }
            Answers.ok(linkedMapOf(
                "bill_order" to billOrder,
                "goods_infos" to listOfNotNull(state.goods[order.goodsId]).associate { it.id to Shapes.goodsSummary(state, it) },
                "user_infos" to users.associate { it.id to linkedMapOf("user_id" to it.id, "nickname" to it.nickname, "avatar" to it.avatar) },
            ))
        })
    }
}
