/*
 * Stand-in for the app's API server: paying one purchase in parts ("split pay"). The purchase
 * pre-check offers it to the buyers allowed to; the purchase with it creates the bill order
 * unpaid; then each part is checked (its range and pay methods), paid from the wallet balance and
 * listed, and the order counts as paid once the parts reach its price.
 */
package server

import java.math.BigDecimal
import java.util.WeakHashMap

object SplitPayRoutes {

    /** The pay method of paying in parts, as the app's PayMethodType.SPLIT_PAY names it. */
    const val PAY_METHOD_SPLIT = "13"

    /** The state of a bill order created to be paid in parts and not paid in full yet. */
    const val ORDER_PAYING_IN_PARTS = "paying_in_parts"

    /** The state of a sell order held for a buyer paying it in parts. */
    const val SELL_ORDER_HELD = "held"

    /** The least one part may be (unless less than that is left). */
    val MIN_PART = BigDecimal("1.00")

    /** One part paid towards a bill order. */
    class Part(val id: String, val amount: BigDecimal, val payMethod: String, val createdAt: Long = ServerState.now())

    /** What the stand-in keeps about split payments, per server state. */
    class Store {
        /** The users the server lets pay in parts. */
        val allowedUsers = LinkedHashSet<String>()
        /** The parts paid, by bill order id, oldest first. */
        val parts = LinkedHashMap<String, MutableList<Part>>()
    }

    private val stores = WeakHashMap<ServerState, Store>()

    fun of(state: ServerState): Store = synchronized(stores) { stores.getOrPut(state) { Store() } }

    /** The entry of the purchase pre-check's pay methods offering split pay to [user], or null. */
    fun offeredMethod(state: ServerState, user: ServerState.User): Map<String, Any?>? =
        if (user.id in of(state).allowedUsers) linkedMapOf(
            "value" to PAY_METHOD_SPLIT,
            "name" to "Pay in parts",
            "selected" to false,
            "free_password" to true,
            "btn_clickable" to true,
        ) else null

    /** Buys [sellOrder] for [user] to pay in parts: the bill order is created unpaid and the sell order held. */
    fun createBillOrder(state: ServerState, user: ServerState.User, sellOrder: ServerState.SellOrder): Answer {
        if (user.id !in of(state).allowedUsers) return Answers.invalidArgument("This pay method is not available")
        sellOrder.state = SELL_ORDER_HELD
        sellOrder.updatedAt = ServerState.now()
        val order = ServerState.Order(state.newId("B"), sellOrder.id, sellOrder.goodsId, user.id, sellOrder.sellerId,
            sellOrder.price, ORDER_PAYING_IN_PARTS)
        state.orders[order.id] = order
        return Answers.ok(PurchaseRoutes.billOrder(state, order))
    }

    /** What is left to pay of [order]. */
    fun remaining(state: ServerState, order: ServerState.Order): BigDecimal =
        BigDecimal(order.price) - (of(state).parts[order.id] ?: emptyList<Part>()).fold(BigDecimal.ZERO) { sum, part -> sum + part.amount }

    fun installSplitPay(table: RouteTable) {
        // The range of the next part and what it can be paid with.
        table.get("/api/market/goods/buy/split_pay/preview", signedIn { call, state, user ->
            val order = call.param("bill_order_id")?.let { state.orders[it] }
            val left = when {
                order != null -> remaining(state, order)
                else -> call.param("price")?.toBigDecimalOrNull() ?: return@signedIn Answers.invalidArgument("price is required")
            }
            val balance = state.wallets[user.id] ?: BigDecimal.ZERO
            Answers.ok(linkedMapOf(
                "min_amount" to MIN_PART.min(left).toDouble(),
                "max_amount" to left.toDouble(),
                "quick_amounts" to listOf(left.divide(BigDecimal(2)).setScale(2, java.math.RoundingMode.DOWN).toPlainString()),
                "pay_methods" to listOf(linkedMapOf(
                    "value" to PayRoutes.PAY_METHOD_BALANCE,
                    "name" to "Balance",
                    "balance" to balance.toPlainString(),
                    "selected" to true,
                    "free_password" to (state.payPasswords[user.id] == null),
                    "btn_clickable" to (balance > BigDecimal.ZERO),
                )),
            ))
        })
        // Pays one part of a bill order from the balance.
        table.post("/api/market/bill_order/split_pay/pay", signedIn { call, state, user ->
            val order = call.param("bill_order_id")?.let { state.orders[it] }
            val amount = call.param("amount")?.toBigDecimalOrNull()
            val balance = state.wallets[user.id] ?: BigDecimal.ZERO
            when {
                order == null || order.buyerId != user.id -> Answers.error(Answers.NOT_FOUND, "The order does not exist")
                order.state != ORDER_PAYING_IN_PARTS -> Answers.error("Order State Error", "The order is not waiting for payment")
                call.param("pay_method") != PayRoutes.PAY_METHOD_BALANCE -> Answers.invalidArgument("This pay method is not available")
                amount == null || amount <= BigDecimal.ZERO || amount > remaining(state, order) -> Answers.invalidArgument("The amount is out of range")
                balance < amount -> Answers.error("Market Cash Not Enough", "Your balance is not enough")
                else -> {
                    state.wallets[user.id] = balance - amount
                    of(state).parts.getOrPut(order.id) { mutableListOf() } += Part(state.newId("P"), amount, PayRoutes.PAY_METHOD_BALANCE)
                    if (remaining(state, order).signum() == 0) {
                        order.state = ServerState.ORDER_PAID
                        state.sellOrders[order.sellOrderId]?.let { it.state = PayRoutes.SELL_ORDER_SOLD; it.updatedAt = ServerState.now() }
                    }
                    Answers.ok(null)
                }
            }
        })
        // The parts paid towards a bill order, the latest first.
        table.get("/api/market/bill_order/split_pay/order_info", signedIn { call, state, user ->
            val order = call.param("bill_order_id")?.let { state.orders[it] }
                ?: return@signedIn Answers.error(Answers.NOT_FOUND, "The order does not exist")
            if (order.buyerId != user.id) return@signedIn Answers.error(Answers.NOT_FOUND, "The order does not exist")
            val parts = (of(state).parts[order.id] ?: emptyList<Part>()).asReversed()
            Answers.ok(linkedMapOf("items" to parts.map { part ->
                linkedMapOf(
                    "id" to part.id,
                    "type" to "part",
                    "state" to "PAY_SUCCESS",
                    "state_text" to "Paid",
                    "pay_method" to part.payMethod,
                    "pay_method_name" to "Balance",
                    "price" to part.amount.toPlainString(),
                    "created_at" to part.createdAt,
                )
            }))
        })
    }
}
