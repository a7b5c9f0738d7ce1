/*
 * Stand-in for the app's API server: what the checkout adds to a purchase. A reduction coupon
 * (coupon_id) takes its amount off the price in the purchase pre-check and the purchase. Bill
 * orders, buy orders and bargain offers may be paid outside the wallet (Alipay, WeChat Pay, NetEase
 * Pay): such an order waits unpaid; `/api/market/{bill_order,buy_order,buyer_bargain}/{app_pay,
 * wx_app_pay,epay_app_pay}` give each pay SDK what it needs to pay it, with a callback url that the
 * app calls once the SDK reported success (as the pay service would tell the server), and
 * `.../check_state` reports the payment's state. No pay service is reached: only that callback pays.
 */
package server

import java.math.BigDecimal
import java.util.UUID
import java.util.WeakHashMap

object CheckoutRoutes {

    /** Alipay (ZFT), WeChat Pay and NetEase Pay, as the app's PayMethodType names them. */
    const val PAY_METHOD_ALIPAY = "22"
    const val PAY_METHOD_WECHAT = "11"
    const val PAY_METHOD_NETEASE_PAY = "16"
    private val EXTERNAL_METHODS = linkedMapOf(PAY_METHOD_ALIPAY to "Alipay", PAY_METHOD_WECHAT to "WeChat Pay", PAY_METHOD_NETEASE_PAY to "NetEase Pay")

    /** A payment outside the wallet: the order ([kind], [orderId]) waits in "paying" until the callback with [token] pays it. */
    class ExternalPayment(val kind: String, val orderId: String, val userId: String, val method: String, val amount: BigDecimal,
                          private val onPaid: () -> Unit) {
        val token: String = UUID.randomUUID().toString()
        var state = "paying"
            private set

        fun pay() {
            if (state != "paying") return
            state = "paid"
            onPaid()
        }
    }

    private class Extras {
        val reductions = LinkedHashMap<String, BigDecimal>()
        val payments = LinkedHashMap<String, ExternalPayment>()
    }

    private val extrasOfState = WeakHashMap<ServerState, Extras>()
    private fun extras(state: ServerState) = synchronized(extrasOfState) { extrasOfState.getOrPut(state) { Extras() } }

    /** What each reduction coupon takes off a purchase's price, by coupon id. */
    fun reductions(state: ServerState): MutableMap<String, BigDecimal> = extras(state).reductions

    /** The payments outside the wallet, by "kind/order id". */
    fun payments(state: ServerState): Map<String, ExternalPayment> = extras(state).payments

    fun isExternal(payMethod: String?) = payMethod in EXTERNAL_METHODS

    /** The pre-check's entries of the methods paid outside the wallet, for [amount]. */
    fun externalMethods(amount: BigDecimal): List<Map<String, Any?>> = EXTERNAL_METHODS.map { (value, name) ->
        linkedMapOf("value" to value, "name" to name, "selected" to false, "free_password" to true, "btn_clickable" to true,
            "price_with_pay_fee" to amount.toPlainString())
    }

    /** Records the unpaid order [orderId] of [kind] (bill_order, buy_order, buyer_bargain) of [user]; [onPaid] runs once it is paid. */
    fun startPayment(state: ServerState, kind: String, orderId: String, user: ServerState.User, method: String, amount: BigDecimal, onPaid: () -> Unit) {
        extras(state).payments["$kind/$orderId"] = ExternalPayment(kind, orderId, user.id, method, amount, onPaid)
    }

    /** The id of the coupon the request names: coupon_id in the pre-check, cdkey_id in the purchase. */
    private fun couponId(call: Call): String? = call.param("coupon_id")?.takeIf { it.isNotEmpty() } ?: call.param("cdkey_id")

    /** The reduction coupon the request names of [user], or null without one. */
    private fun coupon(call: Call, state: ServerState, user: ServerState.User): UserCoupon? =
        couponId(call)?.let { id -> state.coupons.firstOrNull { it.id == id && it.userId == user.id && it.type == "reduction" } }

    /** Why the coupon the request names can't be taken off [price], or null when it can (or none is named). */
    fun couponRefusal(call: Call, state: ServerState, user: ServerState.User, price: BigDecimal): Answer? {
        if (couponId(call).isNullOrEmpty()) return null
        val coupon = coupon(call, state, user)
        val reduction = coupon?.let { reductions(state)[it.id] }
        return when {
            coupon == null || reduction == null -> Answers.error("Coupon Invalid", "The coupon is not yours")
            coupon.state != "unused" -> Answers.error("Coupon Used", "The coupon was used already")
            reduction >= price -> Answers.error("Coupon Not Applicable", "The coupon can't be used at this price")
            else -> null
        }
    }

    /** [price] less the reduction of the request's coupon (checked by [couponRefusal]). */
    fun reducedPrice(call: Call, state: ServerState, user: ServerState.User, price: BigDecimal): BigDecimal =
        coupon(call, state, user)?.let { price - (reductions(state)[it.id] ?: BigDecimal.ZERO) } ?: price

    /** The request's coupon is spent. */
    fun useCoupon(call: Call, state: ServerState, user: ServerState.User) {
        coupon(call, state, user)?.state = "used"
    }

    /** The Steam accounts [user] may buy for: the main one and the others bound. */
    fun steamIds(user: ServerState.User): List<String> = listOfNotNull(user.steamId) + user.otherSteamIds

    fun installCheckout(table: RouteTable) {
        for ((kind, idName) in listOf("bill_order" to "bill_order_id", "buy_order" to "buy_order_id", "buyer_bargain" to "bargain_id")) {
            table.get("/api/market/$kind/app_pay", payment(kind, idName, PAY_METHOD_ALIPAY) { call, payment ->
                Answers.ok(linkedMapOf("skip_sdk" to false, "callback_url" to callbackUrl(call, payment),
                    "sdk_params" to linkedMapOf("order_string" to "out_trade_no=${payment.orderId}&total_amount=${payment.amount.toPlainString()}")))
            })
            table.get("/api/market/$kind/wx_app_pay", payment(kind, idName, PAY_METHOD_WECHAT) { _, payment ->
                Answers.ok(linkedMapOf("pay_info" to linkedMapOf("appid" to "wx-market", "partnerid" to "market",
                    "prepayid" to "prepay-${payment.orderId}", "package" to "Sign=WXPay", "noncestr" to payment.token.take(8),
                    "timestamp" to ServerState.now().toString(), "sign" to payment.token)))
            })
            table.get("/api/market/$kind/epay_app_pay", payment(kind, idName, PAY_METHOD_NETEASE_PAY) { call, payment ->
                Answers.ok(linkedMapOf("callback_url" to callbackUrl(call, payment),
                    "pay_params" to linkedMapOf("order_id" to payment.orderId, "token" to payment.token, "app_key" to "market",
                        "platform_id" to "market", "signature" to payment.token)))
            })
            table.get("/api/market/$kind/check_state", payment(kind, idName, null) { _, payment ->
                Answers.ok(linkedMapOf("state" to payment.state))
            })
        }
        // The pay SDK reported success to the app, which hands on the callback the server gave for the payment.
        table.any("/api/market/pay_callback", signedIn { call, state, user ->
            val payment = extras(state).payments.values.firstOrNull { it.token == call.param("token") && it.userId == user.id }
                ?: return@signedIn Answers.invalidArgument("No such payment")
            payment.pay()
            Answers.ok(null)
        })
    }

    /** A route about the payment of the order the request names by [idName] (paid with [method], if given). */
    private fun payment(kind: String, idName: String, method: String?, answer: (Call, ExternalPayment) -> Answer): Handler = signedIn { call, state, user ->
        val payment = extras(state).payments["$kind/${call.param(idName)}"]?.takeIf { it.userId == user.id }
        when {
            payment == null -> Answers.error("Order Invalid", "The order is not waiting for a payment")
            method != null && payment.method != method -> Answers.invalidArgument("The order is paid another way")
            method != null && payment.state != "paying" -> Answers.error("Order Paid", "The order was paid already")
            else -> answer(call, payment)
        }
    }

    private fun callbackUrl(call: Call, payment: ExternalPayment): String {
        val host = call.headers.entries.firstOrNull { it.key.equals("Host", ignoreCase = true) }?.value
        return "http://$host/api/market/pay_callback?token=${payment.token}"
    }
}
