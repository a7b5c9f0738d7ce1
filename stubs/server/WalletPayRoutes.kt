/*
 * Stand-in for the app's API server: the wallet's and pay page's routes of the pay area. The records of the
 * recharges (`/api/asset/recharge_log/`) and withdrawals (`/api/asset/withdraw_log/`) are made from the
 * server's recharge orders and withdrawals. Before a recharge the app asks for its fee (`/api/asset/recharge/fee/`:
 * HuaBei charges [HUABEI_FEE_RATE]) and its preview (`/api/asset/recharge/preview/`): a recharge of the amount of an
 * order still waiting for payment is refused as a repeat, with the prompt that lets the user recharge again, and a
 * large one ([LARGE_RECHARGE] or more) is previewed with a prompt to confirm.
 *
 * The pay password: paying with it is switched on and off (`/account/api/prefer/allow_pay_password`; switched off, the
 * password is put aside, so that no payment asks for it), and so is paying small amounts without it
 * (`/account/api/prefer/allow_free_pay_password`). A new one is set (`/account/api/pay_password/set`) with the key
 * that checking the SMS code sent (`.../send_authcode`, `.../verify_authcode`) gives; for a user whose real name is
 * verified, the key holds only once the name and the last six digits of the ID card (of the user's Zhima
 * certification) are checked with it as well.
 *
 * Binding a card through the e-pay SDK: the card number looked up (`/api/asset/get_card_info/`) gets a card token
 * and a binding id; the SDK binds the card of that token and signs its binding token for the user; the app sends the
 * binding (`/api/asset/bind_card/v3`: the SDK's token and signature come under `realname` and `id_card`, the card
 * token under `scene`, the binding id under `description_url`) and then its callback (`/api/asset/bind_card_verify/v3`:
 * the token as `card_id`, the signature as `epay_card_id`), which binds the card to the user.
 */
package server

import epay.sdk.EpayBindCardService
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.WeakHashMap

/** The pay password's pending checks: SMS codes and keys by user id, passwords put aside while switched off. */
private class PayPasswordBook {
    val codes = HashMap<String, String>()
    /** A key given by a checked SMS code, and whether it holds (the real name checked, where one was asked). */
    val keys = HashMap<String, Pair<String, Boolean>>()
    val putAside = HashMap<String, String>()
}

private val payPasswordBooks = WeakHashMap<ServerState, PayPasswordBook>()

private val ServerState.payPasswordBook: PayPasswordBook
    get() = synchronized(payPasswordBooks) { payPasswordBooks.getOrPut(this) { PayPasswordBook() } }

/** A card looked up for binding: its token, its owner, bank and number, and whether the SDK's binding of it was sent. */
private class PendingBinding(val cardToken: String, val bindId: String, val userId: String, val bank: SupportedBank, val number: String) {
    var sent = false
}

private val bindingsOfState = WeakHashMap<ServerState, MutableMap<String, PendingBinding>>()

private val ServerState.pendingBindings: MutableMap<String, PendingBinding>
    get() = synchronized(bindingsOfState) { bindingsOfState.getOrPut(this) { LinkedHashMap() } }

private val certTypesOfState = WeakHashMap<ServerState, MutableList<String>>()

/** The ways of verifying the identity this server offers (the app's `CertTypeConfig.CertType` values), bank cards first. */
val ServerState.offeredCertTypes: MutableList<String>
    get() = synchronized(certTypesOfState) { certTypesOfState.getOrPut(this) { mutableListOf("bank_card", "alipay", "kyc", "manual") } }

/** The SMS code last sent to each user (by id) to set a pay password. */
val ServerState.payPasswordCodes: MutableMap<String, String>
    get() = payPasswordBook.codes

object WalletPayRoutes {

    /** The pay method value of HuaBei in the app (`PayMethodType.EXTERNAL_HUA_BEI_APP`) and its fee. */
    const val HUABEI_PAY_METHOD = "14"
    val HUABEI_FEE_RATE = BigDecimal("0.008")
    val LARGE_RECHARGE = BigDecimal("10000")


    /**
     * The identity config sent with the real-name query: the ways offered, bank cards first, and the state of the
     * user's document (KYC) check and manual review.
     */
    fun certTypeConfig(state: ServerState, user: ServerState.User): Map<String, Any?> = linkedMapOf(
        "cert_types" to state.offeredCertTypes,
        "supported_cert_types" to state.offeredCertTypes,
        "default_cert_type" to "bank_card",
        "hold_id_card_cert_types" to state.offeredCertTypes.filter { it == "kyc" || it == "manual" },
        "scene_cert_types" to mapOf("account_real_name" to "bank_card", "api_error_code_real_name" to "bank_card"),
        "kyc_cert_info" to linkedMapOf("status" to if (state.kyc.sessions.containsKey(user.id)) "pending" else "need_verifying",
            "remaining_attempts" to (state.kyc.attemptsLeft[user.id] ?: 3)),
        "process_state" to if (ManualCertRoutes.requests(state).containsKey(user.id)) "processing" else "none",
    )

    /** Keeps [number] of [bank] looked up by [user] for binding; the card token and binding id the lookup answers. */
    fun pendingBinding(state: ServerState, user: ServerState.User, bank: SupportedBank, number: String): Map<String, Any?> {
        val binding = PendingBinding(state.newId("CT"), state.newId("BD"), user.id, bank, number)
        state.pendingBindings[binding.cardToken] = binding
        return linkedMapOf("channel" to "epay_sdk", "card_token" to binding.cardToken, "bind_id" to binding.bindId)
    }

    /** The pending binding that the SDK's [token] and [sign] bind for [user], or the refusal. */
    private fun sdkBinding(state: ServerState, user: ServerState.User, token: String?, sign: String?): Pair<PendingBinding?, Answer?> {
        val body = token?.removePrefix(EpayBindCardService.TOKEN_PREFIX)?.takeIf { it != token }
        val binding = body?.substringBefore('@')?.let { state.pendingBindings[it] }?.takeIf { it.userId == user.id }
        val pickedBank = body?.substringAfter('@', "")?.takeIf { it.isNotEmpty() }
        return when {
            binding == null || sign != EpayBindCardService.sign(token.orEmpty(), user.id) -> null to Answers.error("Bind Card Failed", "The card binding could not be verified")
            pickedBank != null && pickedBank != binding.bank.id -> null to Answers.error("Bank Not Match", "The card is not of the bank picked")
            else -> binding to null
        }
    }

    private fun installSdkBinding(table: RouteTable) {
        table.post("/api/asset/bind_card/v3", signedIn { call, state, user ->
            val (binding, refusal) = sdkBinding(state, user, call.param("realname"), call.param("id_card"))
            if (binding == null) return@signedIn refusal!!
            if (call.param("scene") != binding.cardToken || call.param("description_url") != binding.bindId) {
                return@signedIn Answers.invalidArgument("The binding does not match the card looked up")
            }
            binding.sent = true
            Answers.ok(null)
        })
        table.post("/api/asset/bind_card_verify/v3", signedIn { call, state, user ->
            val (binding, refusal) = sdkBinding(state, user, call.param("card_id"), call.param("epay_card_id"))
            if (binding == null) return@signedIn refusal!!
            if (!binding.sent) return@signedIn Answers.invalidArgument("The binding was not sent")
            state.pendingBindings.remove(binding.cardToken)
            val card = BoundCard(state.newId("BC"), user.id, binding.bank.id, binding.bank.name, binding.number)
            state.boundCards += card
            Answers.ok(linkedMapOf("card" to card.shape(user.mobile)))
        })
    }

    fun install(table: RouteTable) {
        installRecords(table)
        installRechargeChecks(table)
        installPayPassword(table)
        installSdkBinding(table)
    }

    private fun installPayPassword(table: RouteTable) {
        table.post("/account/api/prefer/allow_pay_password", signedIn { call, state, user ->
            val allow = call.param("allow_pay_password") == "true"
            val book = state.payPasswordBook
            if (allow) {
                val password = book.putAside.remove(user.id) ?: state.payPasswords[user.id]
                    ?: return@signedIn Answers.error("Pay Password Not Set", "Set a pay password first")
                state.payPasswords[user.id] = password
            } else {
                state.payPasswords.remove(user.id)?.let { book.putAside[user.id] = it }
            }
            state.userMeta.getOrPut(user.id) { LinkedHashMap() }["allow_pay_password"] = allow
            Answers.ok(null)
        })
        table.post("/account/api/prefer/allow_free_pay_password", signedIn { call, state, user ->
            val meta = state.userMeta.getOrPut(user.id) { LinkedHashMap() }
            meta["allow_free_pay_password"] = call.param("allow_free_pay_password") == "true"
            call.param("free_pay_password_quota")?.toIntOrNull()?.let { meta["free_pay_password_quota"] = it }
            Answers.ok(null)
        })
        table.post("/account/api/pay_password/send_authcode", signedIn { _, state, user ->
            state.payPasswordCodes[user.id] = (100000 + (user.id.hashCode() + state.payPasswordBook.keys.size * 7919).mod(900000)).toString()
            Answers.ok(linkedMapOf("mobile" to user.mobile.take(3) + "****" + user.mobile.takeLast(4)))
        })
        table.post("/account/api/pay_password/verify_authcode", signedIn { call, state, user ->
            val book = state.payPasswordBook
            if (call.param("authcode").isNullOrEmpty() || call.param("authcode") != book.codes[user.id]) {
                return@signedIn Answers.error("SMS Authcode Verify Error", "The SMS code is wrong")
            }
            val key = call.param("auth_key")
            if (key == null) {
                val newKey = state.newId("PK")
                val needRealName = user.realName != null
                book.keys[newKey] = user.id to !needRealName
                return@signedIn Answers.ok(linkedMapOf("auth_key" to newKey, "need_real_name" to needRealName))
            }
            val idCard = state.zhimaCerts.lastOrNull { it.userId == user.id && it.certified }?.idCard
            when {
                book.keys[key]?.first != user.id -> Answers.invalidArgument("The verification has expired")
                call.param("name") != user.realName || idCard == null || call.param("id_card") != idCard.takeLast(6) ->
                    Answers.error("Real Name Not Match", "The name or the ID card digits do not match")
                else -> {
                    book.keys[key] = user.id to true
                    Answers.ok(null)
                }
            }
        })
        table.post("/account/api/pay_password/set", signedIn { call, state, user ->
            val book = state.payPasswordBook
            val password = call.param("password").orEmpty()
            when {
                book.keys[call.param("password_token")] != (user.id to true) -> Answers.invalidArgument("The verification has expired")
                !password.matches(Regex("\\d{6}")) -> Answers.invalidArgument("The pay password is 6 digits")
                else -> {
                    book.keys.remove(call.param("password_token"))
                    book.codes.remove(user.id)
                    book.putAside.remove(user.id)
                    state.payPasswords[user.id] = password
                    state.userMeta.getOrPut(user.id) { LinkedHashMap() }.putAll(mapOf("allow_pay_password" to true, "allow_pay_password_recently" to true))
                    Answers.ok(null)
                }
            }
        })
    }

    private fun installRechargeChecks(table: RouteTable) {
        table.get("/api/asset/recharge/fee", signedIn { call, _, _ ->
            val amount = call.param("amount")?.toBigDecimalOrNull() ?: return@signedIn Answers.invalidArgument("The amount is required")
            val text = if (call.param("pay_method") != HUABEI_PAY_METHOD) "" else {
                val fee = (amount * HUABEI_FEE_RATE).setScale(2, RoundingMode.HALF_UP)
                "HuaBei fee ${fee.toPlainString()} (${(HUABEI_FEE_RATE * BigDecimal(100)).stripTrailingZeros().toPlainString()}%)"
            }
            Answers.ok(linkedMapOf("fee_text" to text))
        })
        table.get("/api/asset/recharge/preview", signedIn { call, state, user ->
            val amount = call.param("amount")?.toBigDecimalOrNull()?.setScale(2, RoundingMode.HALF_UP)
                ?: return@signedIn Answers.invalidArgument("The amount is required")
            val waiting = state.recharges.values.any { it.userId == user.id && it.amount == amount && it.states.first() == Recharge.WAITING }
            when {
                // The app's prompt: its OK button leaves the recharge, its cancel button recharges again.
                waiting -> Answer(200, Json.write(linkedMapOf(
                    "code" to "Recharge Repeat", "msg" to "A recharge of this amount is waiting for payment",
                    "confirm_entry" to prompt("recharge_repeat", "A recharge of ${amount.toPlainString()} is still waiting for payment. Recharge again?",
                        ok = "Not now", cancel = "Recharge again"),
                )))
                amount >= LARGE_RECHARGE -> Answers.ok(linkedMapOf("prompt" to prompt("recharge_large",
                    "You are recharging ${amount.toPlainString()}. Go on?", ok = "Go on", cancel = "Cancel")))
                else -> Answers.ok(linkedMapOf("prompt" to null))
            }
        })
    }

    private fun prompt(id: String, message: String, ok: String, cancel: String) =
        linkedMapOf("id" to id, "message" to message, "button_noted" to ok, "button_cancel" to cancel)

    /** Each record log: the user's rows, newest first, paged as the wallet log is. */
    private fun installRecords(table: RouteTable) {
        table.get("/api/asset/recharge_log", signedIn { call, state, user ->
            val rows = state.recharges.values.filter { it.userId == user.id }.sortedByDescending { it.createdAt }
            recordPage(call, rows) { recharge ->
                val paid = recharge.states.first() == Recharge.SUCCESS
                record("RL${recharge.id}", recharge.createdAt, "Recharge by ${recharge.method}", recharge.amount, true,
                    if (paid) "Paid" else "Waiting for payment")
            }
        })
        table.get("/api/asset/withdraw_log", signedIn { call, state, user ->
            val rows = state.withdrawals.withIndex().filter { it.value.userId == user.id }.sortedByDescending { it.value.createdAt }
            recordPage(call, rows) { (index, withdrawal) ->
                record("WL$index", withdrawal.createdAt, "Withdrawal to card ${withdrawal.cardId}", withdrawal.amount, false,
                    "Fee ${withdrawal.fee.toPlainString()}")
            }
        })
    }

    private fun <T> recordPage(call: Call, rows: List<T>, shape: (T) -> Any?): Answer {
        val pageNum = call.intParam("page_num", 1)
        if (pageNum < 1) return Answers.invalidArgument("page_num must be at least 1")
        return Answers.ok(Shapes.page(rows, pageNum, call.intParam("page_size", 20), mapOf("summary" to emptyMap<String, Any?>()), shape))
    }

    private fun record(id: String, createdAt: Long, description: String, amount: BigDecimal, income: Boolean, note: String) = linkedMapOf(
        "id" to id, "created_at" to createdAt, "description" to description,
        "change" to amount.toPlainString(), "is_income" to income, "note" to note,
    )
}
