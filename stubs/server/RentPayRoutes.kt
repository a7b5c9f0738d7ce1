/*
 * Stand-in for the app's API server: a rent order paid outside the wallet (WeChat and the like),
 * whose payment runs until the lessee pays or closes it (`/api/market/rent_order/close_pay_order`).
 * While it runs the rented listing is held; closing the payment closes the order and offers the
 * listing for rent again.
 */
package server

import java.util.WeakHashMap

object RentPayRoutes {

    /** The state of a rent order whose payment is under way. */
    const val ORDER_AWAITING_PAYMENT = "awaiting_payment"

    /** The state of a rent order whose payment the lessee closed. */
    const val ORDER_PAYMENT_CLOSED = "payment_closed"

    /** How long a payment may run, in seconds. */
    private const val PAY_SECONDS = 15 * 60L

    /** A payment of a rent order: its pay order [id], the app's pay method value, when it expires, and whether it still runs. */
    class Payment(val id: String, val payMethod: String, val expiresAt: Long, var open: Boolean = true)

    private val stores = WeakHashMap<ServerState, MutableMap<String, Payment>>()

    /** The payments of rent orders, by rent order id. */
    fun payments(state: ServerState): MutableMap<String, Payment> =
        synchronized(stores) { stores.getOrPut(state) { LinkedHashMap() } }

    /** Starts paying rent order [order] with [payMethod] (e.g. "11", WeChat): the order awaits payment and its listing is held. */
    fun startPayment(state: ServerState, order: ServerState.Order, payMethod: String): Payment {
        order.state = ORDER_AWAITING_PAYMENT
        state.sellOrders[order.sellOrderId]?.let { it.state = SplitPayRoutes.SELL_ORDER_HELD; it.updatedAt = ServerState.now() }
        return Payment(state.newId("P"), payMethod, ServerState.now() + PAY_SECONDS).also { payments(state)[order.id] = it }
    }

    /** Puts the payment state of rent order [order] into its bill order [shape]; delivered orders are left as they are. */
    fun describePayment(state: ServerState, order: ServerState.Order, shape: MutableMap<String, Any?>) {
        val payment = payments(state)[order.id] ?: return
        shape["pay_method"] = payment.payMethod
        shape["pay_method_text"] = "WeChat"
        when (order.state) {
            ORDER_AWAITING_PAYMENT -> {
                shape["state"] = null
                shape["state_text"] = "Awaiting payment"
                shape["paying_order_id"] = payment.id
                shape["pay_expire_timeout"] = (payment.expiresAt - ServerState.now()).coerceAtLeast(0)
            }
            ORDER_PAYMENT_CLOSED -> {
                shape["state"] = "FAILED_CANCELED"
                shape["state_text"] = "Payment closed"
            }
            else -> return
        }
        shape["can_return"] = false
        shape["can_delay"] = false
    }

    fun installRentPay(table: RouteTable) {
        // The lessee closes the payment under way: the order is closed and the listing offered again.
        table.post("/api/market/rent_order/close_pay_order", signedIn { call, state, user ->
            val order = state.orders[call.param("rent_order_id")]?.takeIf { it.buyerId == user.id && it.id in state.rents }
                ?: return@signedIn Answers.error(Answers.NOT_FOUND, "The order does not exist")
            val payment = payments(state)[order.id]?.takeIf { it.open && order.state == ORDER_AWAITING_PAYMENT }
                ?: return@signedIn Answers.invalidArgument("No payment of this order is under way")
            payment.open = false
            order.state = ORDER_PAYMENT_CLOSED
            state.sellOrders[order.sellOrderId]?.let { it.state = ServerState.STATE_ON_SALE; it.updatedAt = ServerState.now() }
            Answers.ok(null)
        })
    }
}
