/*
 * Stand-in for the app's API server: the Alipay direct payment (ZFT) of the signed-in user. The app
 * reads its state (`/api/asset/direct_payment/info/`), binds the Alipay account that receives the
 * money (`.../bind/`), asks at a sign URL whether signing in the Alipay app went through (the URL
 * answers the info shape) and releases the bound account (`.../open/`). Signing itself happens in
 * the Alipay app, outside: a test records it with [ServerState.signAtAlipay].
 */
package server

import java.util.WeakHashMap

/** One user's direct payment: the bound Alipay account and where each of its two accounts stands. */
class DirectPaymentAccount {
    var alipayAccount: String? = null
    var mobile: String? = null
    /** `no_open`, `in_review`, `success` or `failed`. */
    var zftState = DirectPaymentRoutes.NO_OPEN
    var walletState = DirectPaymentRoutes.NO_OPEN
    /** The accounts (`zft`, `wallet`) the user signed in the Alipay app, not yet checked by the server. */
    val signedAtAlipay = HashSet<String>()
}

private val directPaymentOfState = WeakHashMap<ServerState, HashMap<String, DirectPaymentAccount>>()

/** The direct payment of each user (by id). */
val ServerState.directPayments: MutableMap<String, DirectPaymentAccount>
    get() = synchronized(directPaymentOfState) { directPaymentOfState.getOrPut(this) { HashMap() } }

fun ServerState.directPaymentOf(userId: String): DirectPaymentAccount = directPayments.getOrPut(userId) { DirectPaymentAccount() }

/** What the Alipay app does when the user signs the [type] account (`zft` or `wallet`) there. */
fun ServerState.signAtAlipay(userId: String, type: String) {
    directPaymentOf(userId).signedAtAlipay += type
}

object DirectPaymentRoutes {
    const val NO_OPEN = "no_open"
    const val IN_REVIEW = "in_review"
    const val SUCCESS = "success"
    const val FAILED = "failed"

    const val INFO = "/api/asset/direct_payment/info/"
    const val SIGN = "/api/asset/direct_payment/sign/"

    fun installDirectPayment(table: RouteTable) {
        table.get(INFO, signedIn { _, state, user -> Answers.ok(info(state, user)) })
        // The sign URL of each account: the server checks with Alipay whether the user signed.
        table.get("$SIGN{type}/", signedIn { _, state, user -> Answers.ok(info(state, user)) })
        table.post("/api/asset/direct_payment/bind/", signedIn { call, state, user ->
            val alipay = call.param("alipay_account")?.trim()
            if (alipay.isNullOrEmpty()) return@signedIn Answers.invalidArgument("Enter the Alipay account")
            val account = state.directPaymentOf(user.id)
            if (account.zftState == SUCCESS) return@signedIn Answers.invalidArgument("The direct payment is already open")
            account.alipayAccount = alipay
            account.mobile = call.param("mobile") ?: user.mobile
            account.zftState = NO_OPEN
            account.walletState = NO_OPEN
            account.signedAtAlipay.clear()
            Answers.ok(null)
        })
        // Releases the bound account, so that another can be bound.
        table.post("/api/asset/direct_payment/open/", signedIn { _, state, user ->
            if (state.directPaymentOf(user.id).alipayAccount == null) return@signedIn Answers.invalidArgument("No Alipay account is bound")
            state.directPayments.remove(user.id)
            Answers.ok(null)
        })
    }

    /** Signing seen by the server: a signed wallet opens at once, a signed ZFT account goes to review. */
    private fun settle(account: DirectPaymentAccount) {
        if ("wallet" in account.signedAtAlipay && account.walletState == NO_OPEN) account.walletState = SUCCESS
        if ("zft" in account.signedAtAlipay && account.zftState == NO_OPEN) account.zftState = IN_REVIEW
        account.signedAtAlipay.clear()
    }

    private fun info(state: ServerState, user: ServerState.User): Map<String, Any?> {
        val account = state.directPaymentOf(user.id)
        settle(account)
        val bound = account.alipayAccount != null
        val masked = account.alipayAccount?.let { mask(it) }
        return linkedMapOf(
            "zft" to row(user, "zft", account.zftState, bound, "Settlement account"),
            "wallet" to row(user, "wallet", account.walletState, bound, masked ?: "Alipay account"),
            "account_info" to linkedMapOf(
                "alipay_account" to account.alipayAccount,
                "id_card" to null,
                "realname" to user.realName,
                "mask_alipay_account" to masked,
                "mobile_is_foreign" to false,
                "mobile" to (account.mobile ?: user.mobile),
            ),
            "need_realname" to !bound,
            "closed" to false,
            "state_title" to when (account.zftState) {
                IN_REVIEW -> "Under review"
                SUCCESS -> "Opened"
                FAILED -> "Opening failed"
                else -> "Not opened"
            },
            "state_desc" to if (account.zftState == IN_REVIEW) "The review takes about 5 minutes" else "",
            "can_change_alipay_account" to (bound && account.zftState == SUCCESS),
            "change_account_tip" to null,
        )
    }

    private fun row(user: ServerState.User, type: String, openState: String, bound: Boolean, text: String): Map<String, Any?> {
        val signable = bound && openState == NO_OPEN
        return linkedMapOf(
            "open_state" to openState,
            "text" to text,
            "detail" to when (openState) {
                IN_REVIEW -> "Under review"
                SUCCESS -> "Opened"
                FAILED -> "Failed"
                else -> "Not opened"
            },
            "color" to if (openState == SUCCESS) "#2DB84D" else "#FF8A00",
            // Where the app asks whether signing went through, until the account is open.
            "sign_url" to if (bound && openState != SUCCESS) "$SIGN$type/" else null,
            "launch_url" to if (signable) "alipays://platformapi/startapp?appId=$type&user=${user.id}" else null,
            "toast" to if (!bound) "Bind an Alipay account first" else null,
            "message" to if (signable) "Sign the agreement in the Alipay app" else null,
        )
    }

    private fun mask(account: String): String =
        if (account.length <= 4) account else account.take(3) + "*".repeat(account.length - 5) + account.takeLast(2)
}
