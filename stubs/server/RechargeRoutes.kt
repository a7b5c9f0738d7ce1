/*
 * Stand-in for the app's API server: recharging the wallet through Alipay. The app asks for a
 * recharge order (`/api/asset/recharge_alipay_app`, or `recharge_pcredit_app` on HuaBei credit),
 * pays its pay info in Alipay, reports what Alipay answered (`.../verify`), and polls the order
 * (`/api/asset/recharge_detail`). An order reported paid credits the wallet once. The accounts
 * it can pay from come with the card list (`/api/asset/get_card_list`).
 */
package server

import java.math.BigDecimal
import java.util.WeakHashMap

/** A recharge order of [amount] for [userId], made at [createdAt] (seconds); [states] newest first (WAITING, then SUCCESS). */
class Recharge(val id: String, val userId: String, val amount: BigDecimal, val method: String, val createdAt: Long = ServerState.now()) {
    val states = mutableListOf(WAITING)

    companion object {
        const val WAITING = "WAITING"
        const val SUCCESS = "SUCCESS"
    }
}

private val rechargesOfState = WeakHashMap<ServerState, MutableMap<String, Recharge>>()

/** The recharge orders on this server, by id. */
val ServerState.recharges: MutableMap<String, Recharge>
    get() = synchronized(rechargesOfState) { rechargesOfState.getOrPut(this) { LinkedHashMap() } }

fun installRecharge(table: RouteTable) {
    table.get("/api/asset/get_card_list", signedIn { _, state, user ->
        Answers.ok(linkedMapOf(
            "cards" to state.boundCards.filter { it.userId == user.id }.map { it.shape(user.mobile) },
            "realname_verified" to (user.realName != null),
            "alipay" to mapOf("name" to "Alipay ${user.mobile.takeLast(4)}"),
            "huabei" to mapOf("name" to "HuaBei ${user.mobile.takeLast(4)}"),
        ))
    })
    for ((path, method) in listOf("/api/asset/recharge_alipay_app" to "alipay", "/api/asset/recharge_pcredit_app" to "huabei")) {
        table.post(path, signedIn { call, state, user ->
            val amount = call.param("amount")?.toBigDecimalOrNull()
            if (amount == null || amount <= BigDecimal.ZERO) {
                return@signedIn Answers.invalidArgument("The amount must be above zero")
            }
            val recharge = Recharge(state.newId("R"), user.id, amount.setScale(2, java.math.RoundingMode.HALF_UP), method)
            state.recharges[recharge.id] = recharge
            Answers.ok(linkedMapOf(
                "order_id" to recharge.id,
                "pay_info" to "out_trade_no=${recharge.id}&total_amount=${recharge.amount.toPlainString()}&method=$method",
            ))
        })
        table.post("$path/verify", signedIn { call, state, user ->
            val recharge = call.param("order_id")?.let { state.recharges[it] }?.takeIf { it.userId == user.id }
                ?: return@signedIn Answers.error(Answers.NOT_FOUND, "No such recharge order")
            // Alipay's status 9000 is a finished payment, reported as "resultStatus={9000};..." by the
            // older task or as the newer one's answer in JSON ("resultStatus":"9000").
            val paid = Regex("resultStatus\"?\\s*[=:]\\s*[\"{]?9000\\b").containsMatchIn(call.param("pay_result").orEmpty())
            if (paid && recharge.states.first() == Recharge.WAITING) {
                recharge.states.add(0, Recharge.SUCCESS)
                state.wallets[user.id] = (state.wallets[user.id] ?: BigDecimal.ZERO) + recharge.amount
            }
            Answers.ok(null)
        })
    }
    table.get("/api/asset/recharge_detail", signedIn { call, state, user ->
        val recharge = call.param("id")?.let { state.recharges[it] }?.takeIf { it.userId == user.id }
            ?: return@signedIn Answers.error(Answers.NOT_FOUND, "No such recharge order")
        Answers.ok(linkedMapOf("details" to linkedMapOf("states" to recharge.states.toList(), "amount" to recharge.amount.toPlainString())))
    })
}
