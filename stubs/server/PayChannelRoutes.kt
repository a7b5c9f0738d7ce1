/*
 * Stand-in for the app's API server: paying a purchase by bank card (e-pay quick pay). The
 * purchase pre-check offers it to buyers with bound cards, each card one channel of the method;
 * the purchase takes the channel (pay_channel) chosen, charges that card and records it.
 */
package server

import java.util.WeakHashMap

object PayChannelRoutes {

    /** Quick pay by bank card, as the app's PayMethodType.EXTERNAL_EPAY_QUICK_PAY names it. */
    const val PAY_METHOD_QUICK_PAY = "4"

    private val paymentsOfState = WeakHashMap<ServerState, LinkedHashMap<String, String>>()

    /** The card each bill order paid by quick pay was charged to: card id by bill order id. */
    fun cardPayments(state: ServerState): MutableMap<String, String> =
        synchronized(paymentsOfState) { paymentsOfState.getOrPut(state) { LinkedHashMap() } }

    private fun cards(state: ServerState, user: ServerState.User) = state.boundCards.filter { it.userId == user.id }

    /** The pre-check's entry of quick pay, one channel a bound card (the first chosen), or null without cards. */
    fun offeredMethod(state: ServerState, user: ServerState.User): Map<String, Any?>? {
        val cards = cards(state, user).takeIf { it.isNotEmpty() } ?: return null
        return linkedMapOf(
            "value" to PAY_METHOD_QUICK_PAY,
            "name" to "Bank card",
            "selected" to false,
            "free_password" to true,
            "btn_clickable" to true,
            "channel_info" to linkedMapOf(
                "switch_channel_btn_show" to true,
                "switch_channel_btn_text" to "Choose a card",
                "pay_channels" to cards.mapIndexed { index, card ->
                    linkedMapOf(
                        "name" to "${card.bankName} ****${card.number.takeLast(4)}",
                        "icon" to "https://static.example/banks/${card.bankId}.png",
                        "selected" to (index == 0),
                        "channel_value" to card.id,
                    )
                },
            ),
        )
    }

    /** Buys [sellOrder] for [user], charged to the card of the request's pay_channel. */
    fun pay(call: Call, state: ServerState, user: ServerState.User, sellOrder: ServerState.SellOrder): Answer {
        val card = cards(state, user).firstOrNull { it.id == call.param("pay_channel") }
            ?: return Answers.invalidArgument("Choose one of your bank cards")
        sellOrder.state = PayRoutes.SELL_ORDER_SOLD
        sellOrder.updatedAt = ServerState.now()
        val order = ServerState.Order(state.newId("B"), sellOrder.id, sellOrder.goodsId, user.id,
            sellOrder.sellerId, sellOrder.price, ServerState.ORDER_PAID)
        state.orders[order.id] = order
        cardPayments(state)[order.id] = card.id
        return Answers.ok(PurchaseRoutes.billOrder(state, order))
    }
}
