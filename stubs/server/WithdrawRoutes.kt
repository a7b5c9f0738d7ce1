/*
 * Stand-in for the app's API server: withdrawing the wallet's balance to a bound bank card. The app
 * reads the limits (`/api/asset/withdraw_together/info`, `/api/asset/withdraw_large/notice`), asks
 * for the fee (`/api/asset/withdraw_together/fee`), has the payout checked for risk
 * (`.../risk_check`), gets an SMS code sent when it is risky (`.../authcode`) and confirms it
 * (`.../verify`), which takes the amount from the wallet and records the withdrawal. A withdrawal to the user's
 * Alipay account names its amount `alipay` (and the account) where one to a card names `epay` and the card.
 * Above the everyday limit a withdrawal to a card is large: its fee is priced (`/api/asset/withdraw_large/preview`)
 * with the reward points the user may spend on it, and sending it (`/api/asset/withdraw_large`) takes the points
 * spent and the amount and records the withdrawal.
 */
package server

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.WeakHashMap

/** A withdrawal of [amount] (of which [fee] is kept) from [userId]'s wallet to card [cardId], made at [createdAt] (seconds). */
class Withdrawal(val userId: String, val cardId: String, val amount: BigDecimal, val fee: BigDecimal, val createdAt: Long = ServerState.now())

private class WithdrawBook {
    val withdrawals = mutableListOf<Withdrawal>()
    /** The SMS code last sent to each user (by id). */
    val codes = HashMap<String, String>()
    /** How many SMS codes were sent to each user (by id). */
    val codesSent = HashMap<String, Int>()
}

private val withdrawOfState = WeakHashMap<ServerState, WithdrawBook>()

private val ServerState.withdrawBook: WithdrawBook
    get() = synchronized(withdrawOfState) { withdrawOfState.getOrPut(this) { WithdrawBook() } }

/** The withdrawals made on this server, oldest first. */
val ServerState.withdrawals: MutableList<Withdrawal>
    get() = withdrawBook.withdrawals

/** The SMS code last sent to each user (by id) to confirm a withdrawal. */
val ServerState.withdrawCodes: MutableMap<String, String>
    get() = withdrawBook.codes

/** How many SMS codes were sent to each user (by id) to confirm a withdrawal. */
val ServerState.withdrawCodesSent: MutableMap<String, Int>
    get() = withdrawBook.codesSent

object WithdrawRoutes {

    /** The smallest and largest withdrawal of the everyday kind; above it, large withdrawals. */
    val MIN = BigDecimal("1.00")
    val MAX = BigDecimal("20000.00")

    /** The largest large withdrawal, and how much each user may withdraw in large ones. */
    val LARGE_MAX = BigDecimal("500000.00")

    /** Every [POINTS_PER_UNIT] reward points take [FEE_PER_UNIT] yuan off a large withdrawal's fee. */
    const val POINTS_PER_UNIT = 100
    const val FEE_PER_UNIT = 1

    /** The fee: 1% of the amount, at least 0.10. */
    fun fee(amount: BigDecimal): BigDecimal =
        (amount * BigDecimal("0.01")).setScale(2, RoundingMode.HALF_UP).max(BigDecimal("0.10"))

    /** The fee of a large withdrawal: the fee in whole yuan (rounded up), as points pay whole yuan of it. */
    fun largeFee(amount: BigDecimal): BigDecimal = fee(amount).setScale(0, RoundingMode.CEILING)

    /** What [user] may still withdraw in large withdrawals: [LARGE_MAX] less those made. */
    private fun remainingLarge(state: ServerState, user: ServerState.User): BigDecimal =
        state.withdrawals.filter { it.userId == user.id && it.amount > MAX }.fold(LARGE_MAX) { left, it -> left - it.amount }

    /** A large withdrawal of [amount] priced: [points] of the [maxPoints] the user may spend take their worth off [originFee]. */
    private class LargeQuote(val amount: BigDecimal, val originFee: BigDecimal, val maxPoints: Int, val points: Int) {
        val fee: BigDecimal = originFee - BigDecimal(points / POINTS_PER_UNIT * FEE_PER_UNIT)
        val income: BigDecimal = amount - fee
    }

    /** The quote of the large withdrawal asked for (`amount`, `reward_points`), or null without an amount. */
    private fun largeQuote(call: Call, state: ServerState, user: ServerState.User): LargeQuote? {
        val amount = call.param("amount")?.toBigDecimalOrNull()?.setScale(2, RoundingMode.HALF_UP) ?: return null
        val originFee = largeFee(amount)
        // The user's points in whole units, no more than pay the whole fee.
        val units = minOf((state.rewardPoints[user.id] ?: 0) / POINTS_PER_UNIT, originFee.toInt() / FEE_PER_UNIT)
        return LargeQuote(amount, originFee, units * POINTS_PER_UNIT, call.intParam("reward_points", 0))
    }

    fun installWithdraw(table: RouteTable) {
        table.get("/api/asset/withdraw_together/info", signedIn { _, _, _ ->
            Answers.ok(linkedMapOf(
                "bank" to linkedMapOf(
                    "amount_limit" to linkedMapOf("min" to MIN.toPlainString(), "max" to MAX.toPlainString(), "step" to "0.01"),
                    "remaining_times" to 5, "fee_take" to 0.01, "fee_take_description" to "1% fee",
                ),
                "alipay" to linkedMapOf(
                    "amount_limit" to linkedMapOf("min" to MIN.toPlainString(), "max" to MAX.toPlainString(), "step" to "0.01"),
                    "remaining_times" to 5, "fee_take" to 0.01, "fee_take_description" to "1% fee",
                ),
                "info" to linkedMapOf("fee_detail" to "1% of the amount, at least 0.10"),
            ))
        })
        table.get("/api/asset/withdraw_large/notice", signedIn { _, state, user ->
            Answers.ok(linkedMapOf("bank" to linkedMapOf(
                "amount_limit" to linkedMapOf("min" to MAX.toPlainString(), "max" to LARGE_MAX.toPlainString(), "step" to "100.00"),
                "remaining_amount" to remainingLarge(state, user).toPlainString(),
                "reward_point_fee_rate" to linkedMapOf("points" to POINTS_PER_UNIT, "fee" to FEE_PER_UNIT),
            )))
        })
        table.get("/api/asset/withdraw_large/preview", signedIn { call, state, user ->
            val quote = largeQuote(call, state, user) ?: return@signedIn Answers.invalidArgument("The amount is required")
            if (quote.points !in 0..quote.maxPoints) return@signedIn Answers.error("Reward Points Insufficient", "Not enough points")
            Answers.ok(linkedMapOf(
                "amount" to quote.amount.toPlainString(), "fee" to quote.fee.toPlainString(),
                "arrival" to quote.income.toPlainString(), "income" to quote.income.toPlainString(),
                "origin_fee" to quote.originFee.toPlainString(), "max_reward_points" to quote.maxPoints,
            ))
        })
        table.post("/api/asset/withdraw_large", signedIn { call, state, user ->
            val card = checkedCard(call, state, user) ?: return@signedIn Answers.invalidArgument("No such bank card")
            val quote = largeQuote(call, state, user) ?: return@signedIn Answers.invalidArgument("The amount is required")
            if (quote.amount <= MAX || quote.amount > remainingLarge(state, user)) return@signedIn Answers.invalidArgument("The amount is out of the limits")
            val balance = state.wallets[user.id] ?: BigDecimal.ZERO
            if (quote.amount > balance) return@signedIn Answers.error("Balance Insufficient", "The balance is not enough")
            if (quote.points !in 0..quote.maxPoints) return@signedIn Answers.error("Reward Points Insufficient", "Not enough points")
            state.rewardPoints[user.id] = (state.rewardPoints[user.id] ?: 0) - quote.points
            state.wallets[user.id] = balance - quote.amount
            state.withdrawals.add(Withdrawal(user.id, card.id, quote.amount, quote.fee))
            Answers.ok(emptyMap<String, Any?>())
        })
        table.get("/api/asset/withdraw_together/fee", signedIn { call, _, _ ->
            val amount = amountParam(call)?.toBigDecimalOrNull()?.setScale(2, RoundingMode.HALF_UP)
                ?: return@signedIn Answers.invalidArgument("The amount is required")
            val fee = fee(amount)
            Answers.ok(linkedMapOf(
                "fee" to linkedMapOf("amount" to fee.toPlainString(), "income" to (amount - fee).toPlainString()),
                "summary" to linkedMapOf("amount" to amount.toPlainString(), "arrival" to (amount - fee).toPlainString()),
            ))
        })
        table.post("/api/asset/withdraw_together/risk_check", signedIn { call, state, user ->
            val card = checkedAccount(call, state, user) ?: return@signedIn Answers.invalidArgument("No such bank card")
            checkAmount(call, state, user)?.let { return@signedIn it }
            Answers.ok(linkedMapOf("has_risk" to card.needsSms))
        })
        table.post("/api/asset/withdraw_together/authcode", signedIn { call, state, user ->
            checkedAccount(call, state, user) ?: return@signedIn Answers.invalidArgument("No such bank card")
            state.withdrawCodesSent.merge(user.id, 1, Int::plus)
            state.withdrawCodes[user.id] = (100000 + state.withdrawals.size * 7919 + user.id.hashCode().mod(800000)).toString()
            Answers.ok(linkedMapOf("mobile" to user.mobile.take(3) + "****" + user.mobile.takeLast(4)))
        })
        table.post("/api/asset/withdraw_together/verify", signedIn { call, state, user ->
            val card = checkedAccount(call, state, user) ?: return@signedIn Answers.invalidArgument("No such bank card")
            checkAmount(call, state, user)?.let { return@signedIn it }
            if (card.needsSms && call.param("security_code") != state.withdrawCodes[user.id]) {
                return@signedIn Answers.error("Invalid Auth Code", "The SMS code is wrong")
            }
            state.withdrawCodes.remove(user.id)
            val amount = amountParam(call)!!.toBigDecimal().setScale(2, RoundingMode.HALF_UP)
            state.wallets[user.id] = (state.wallets[user.id] ?: BigDecimal.ZERO) - amount
            state.withdrawals.add(Withdrawal(user.id, card.id, amount, fee(amount)))
            Answers.ok(emptyMap<String, Any?>())
        })
    }

    private fun checkedCard(call: Call, state: ServerState, user: ServerState.User): BoundCard? =
        state.boundCards.firstOrNull { it.id == call.param("bank_card_id") && it.userId == user.id && it.type == "debit" }

    /** The account paid out to: the user's Alipay account (as a card of id "alipay", no SMS) or the bound card asked for. */
    private fun checkedAccount(call: Call, state: ServerState, user: ServerState.User): BoundCard? =
        if (call.param("alipay") == null) checkedCard(call, state, user)
        else call.param("alipay_account_name")?.takeIf { it.isNotBlank() }?.let { BoundCard("alipay", user.id, "alipay", "Alipay", it) }

    /** The amount withdrawn: to Alipay, or to the card. */
    private fun amountParam(call: Call): String? = call.param("alipay") ?: call.param("epay")

    /** The refusal of the amount asked for, if it is out of the limits or above the balance; null if it may be paid. */
    private fun checkAmount(call: Call, state: ServerState, user: ServerState.User): Answer? {
        val amount = amountParam(call)?.toBigDecimalOrNull() ?: return Answers.invalidArgument("The amount is required")
        if (amount < MIN || amount > MAX) return Answers.invalidArgument("The amount is out of the limits")
        if (amount > (state.wallets[user.id] ?: BigDecimal.ZERO)) return Answers.error("Balance Insufficient", "The balance is not enough")
        return null
    }
}
