/*
 * Stand-in for the app's API server: the wallet's deposit. Paying in (`/api/asset/deposit/recharge/`)
 * moves an amount from the user's balance into the deposit, a refund (`.../refund/`) moves it back;
 * `/api/asset/deposit/info/` reads the deposit.
 */
package server

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.WeakHashMap

private val depositsOfState = WeakHashMap<ServerState, MutableMap<String, BigDecimal>>()

/** The deposits on this server, by user id. */
val ServerState.deposits: MutableMap<String, BigDecimal>
    get() = synchronized(depositsOfState) { depositsOfState.getOrPut(this) { LinkedHashMap() } }

fun installDeposit(table: RouteTable) {
    table.get("/api/asset/deposit/info/", signedIn { _, state, user ->
        val deposit = state.deposits[user.id] ?: BigDecimal.ZERO
        Answers.ok(mapOf("amount" to deposit.setScale(2).toPlainString(), "locking_amount" to "0"))
    })
    for ((path, refund) in listOf("/api/asset/deposit/recharge/" to false, "/api/asset/deposit/refund/" to true)) {
        table.post(path, signedIn { call, state, user ->
            val amount = call.param("amount")?.toBigDecimalOrNull()?.setScale(2, RoundingMode.HALF_UP)
            if (amount == null || amount <= BigDecimal.ZERO) {
                return@signedIn Answers.invalidArgument("The amount must be above zero")
            }
            val balance = state.wallets[user.id] ?: BigDecimal.ZERO
            val deposit = state.deposits[user.id] ?: BigDecimal.ZERO
            val from = if (refund) deposit else balance
            if (from < amount) {
                return@signedIn Answers.error("INSUFFICIENT_BALANCE", if (refund) "The deposit is too low" else "The balance is too low")
            }
            state.wallets[user.id] = if (refund) balance + amount else balance - amount
            state.deposits[user.id] = if (refund) deposit - amount else deposit + amount
            Answers.ok(null)
        })
    }
}
