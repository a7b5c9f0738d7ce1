/*
 * Stand-in for the app's API server: the manual-confirmation detail of a bill order
 * (`/api/market/bill_order/manual_confirm/info`), for the orders whose seller sends the item by
 * hand: the order as its buyer or seller sees it, with the progress and the step due for that side
 * (also sent with these orders in the sales and purchase lists), and each side confirming its step
 * (`/api/market/bill_order/manual_confirm/confirm`).
 */
package server

import java.util.WeakHashMap

private val manualOrdersOfState = WeakHashMap<ServerState, MutableSet<String>>()

/** The ids of the orders this server has the seller confirm by hand. */
val ServerState.manualConfirmOrders: MutableSet<String>
    get() = synchronized(manualOrdersOfState) { manualOrdersOfState.getOrPut(this) { linkedSetOf() } }

object ManualConfirmRoutes {

    const val WAITING_TEXT = "Waiting for the seller to send the item"
    const val SENT_TEXT = "Waiting for the buyer to confirm receipt"
    const val SELLER_STEP = "Send the item"
    const val BUYER_STEP = "Accept the trade offer"
    const val SELLER_BUTTON = "I have sent it"
    const val BUYER_BUTTON = "I have received it"
    const val SETTLE_STEP = "Settle with a screenshot"
    const val RECEIPT_ALERT = "Only confirm once the item is in your Steam inventory"

    /** The orders whose seller confirmed sending the item, by state. */
    private val sentOfState = WeakHashMap<ServerState, MutableSet<String>>()

    fun sent(state: ServerState): MutableSet<String> = synchronized(sentOfState) { sentOfState.getOrPut(state) { linkedSetOf() } }

    /** The button that confirms the [step] of [order] on the server. */
    private fun confirmButton(order: ServerState.Order, text: String, step: String) = linkedMapOf(
        "text" to text, "url" to "/api/market/bill_order/manual_confirm/confirm", "method" to "POST",
        "params" to linkedMapOf("bill_order_id" to order.id, "step" to step),
    )

    /**
     * The progress of [order] and the step due for [userId]'s side: the seller confirms sending the
     * item (to the buyer's Steam profile, which the step shows), then may settle with a screenshot
     * of the trade; the buyer accepts the offer (from the seller's Steam profile), then confirms its
     * receipt; no steps once the order is no longer paid and waiting.
     */
    fun manualConfirm(state: ServerState, order: ServerState.Order, userId: String): Map<String, Any?> {
        if (order.state != ServerState.ORDER_PAID) return linkedMapOf("text" to "Trade completed", "operation" to linkedMapOf("steps" to emptyList<Any>()))
        val isSent = order.id in sent(state)
        val partner = state.users[if (userId == order.sellerId) order.buyerId else order.sellerId]?.let { OrderTradeRoutes.profile(it) }
        val step = when {
            userId == order.sellerId && !isSent -> linkedMapOf("key" to "confirm_delivered", "serial_number" to "1", "title" to SELLER_STEP,
                "content" to "Send the trade offer on Steam, then confirm it here", "buttons" to listOf(confirmButton(order, SELLER_BUTTON, "confirm_delivered")),
                "partner_steam_info" to partner)
            userId == order.sellerId -> linkedMapOf("key" to "upload_settle_image", "serial_number" to "2", "title" to SETTLE_STEP,
                "content" to "If the buyer does not confirm, settle with a screenshot of the accepted trade",
                "screenshotinfo" to linkedMapOf("entry" to linkedMapOf("type" to "web", "url" to "https://steamcommunity.com/my/tradeoffers/sent/"),
                    "title" to "Sent trade offers", "screenshot_key" to "trade_offer", "screenshot_selectors" to listOf(".tradeoffer")))
            isSent -> linkedMapOf("key" to "confirm_received", "serial_number" to "2", "title" to BUYER_STEP,
                "content" to "The seller sent the item; accept the offer on Steam", "buttons" to listOf(confirmButton(order, BUYER_BUTTON, "confirm_received") +
                    ("confirm_alert" to linkedMapOf("title" to BUYER_BUTTON, "content" to RECEIPT_ALERT, "cancel_text" to "Cancel", "confirm_text" to "Confirm"))))
            else -> linkedMapOf("key" to "accept_trade_offer", "serial_number" to "1", "title" to BUYER_STEP,
                "content" to "The seller sends the item by hand; accept the offer on Steam",
                "partner_steam_info" to partner, "trade_offer_hint" to "Accept only an offer from this Steam account")
        }
        return linkedMapOf(
            "text" to if (isSent) SENT_TEXT else WAITING_TEXT,
            "expire_time" to ServerState.now() + 12 * 3600,
            "operation" to linkedMapOf("steps" to listOfNotNull(step)),
        )
    }

    fun installManualConfirm(table: RouteTable) {
        table.get("/api/market/bill_order/manual_confirm/info", signedIn { call, state, user ->
            val order = state.orders[call.param("bill_order_id")]?.takeIf { user.id == it.buyerId || user.id == it.sellerId }
                ?: return@signedIn Answers.invalidArgument("No such order")
            if (order.id !in state.manualConfirmOrders) return@signedIn Answers.invalidArgument("The order is not confirmed by hand")
            val billOrder = LinkedHashMap(SellHistoryRoutes.billOrder(state, order))
            billOrder["manual_confirm"] = manualConfirm(state, order, user.id)
            val users = listOf(order.buyerId, order.sellerId).mapNotNull { state.users[it] }
            Answers.ok(linkedMapOf(
                "bill_order" to billOrder,
                "goods_infos" to listOfNotNull(state.goods[order.goodsId]).associate { it.id to Shapes.goodsSummary(state, it) },
                "user_infos" to users.associate { it.id to linkedMapOf("user_id" to it.id, "nickname" to it.nickname, "avatar" to it.avatar) },
            ))
        })
        // A side confirms its step: the seller that the item is sent, then the buyer that it arrived, which ends the trade.
        table.post("/api/market/bill_order/manual_confirm/confirm", signedIn { call, state, user ->
            val order = state.orders[call.param("bill_order_id")]?.takeIf { it.id in state.manualConfirmOrders && it.state == ServerState.ORDER_PAID }
                ?: return@signedIn Answers.invalidArgument("No order waits for this confirmation")
            when {
                call.param("step") == "confirm_delivered" && user.id == order.sellerId -> sent(state) += order.id
                call.param("step") == "confirm_received" && user.id == order.buyerId && order.id in sent(state) -> order.state = "success"
                else -> return@signedIn Answers.invalidArgument("This step is not yours to confirm")
            }
            Answers.ok(null)
        })
    }
}
