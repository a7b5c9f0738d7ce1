/*
 * Stand-in for the app's API server: the user's e-pay (bank-deposit) account. Authorising payment
 * from it (`/api/asset/ejzb_auth/request/` sends an SMS code, `.../verify/` checks it), and binding a
 * bank card to it (`/api/asset/bind_card/v2` sends an SMS code for the card, `/api/asset/bind_card_verify/v2`
 * checks it and binds the card).
 */
package server

import java.util.WeakHashMap

/** An SMS code [code] sent to [userId] for [subject] (an authorisation, or a card being bound). */
class SentCode(val id: String, val userId: String, val code: String, val subject: Any)

/** A card [userId] asked to bind, not yet verified by SMS code; [realName] when the binding identifies the user. */
class PendingCard(val bankId: String, val bankName: String, val number: String, val mobile: String, val realName: String?)

private class EjzbBook {
    val codes = mutableListOf<SentCode>()
    /** The users who authorised paying from their e-pay account. */
    val authorised = HashSet<String>()
}

private val ejzbOfState = WeakHashMap<ServerState, EjzbBook>()

private val ServerState.ejzbBook: EjzbBook
    get() = synchronized(ejzbOfState) { ejzbOfState.getOrPut(this) { EjzbBook() } }

/** The SMS codes sent for the e-pay account, oldest first. */
val ServerState.ejzbCodes: MutableList<SentCode>
    get() = ejzbBook.codes

/** The users (by id) who authorised paying from their e-pay account. */
val ServerState.ejzbAuthorised: MutableSet<String>
    get() = ejzbBook.authorised

object EjzbRoutes {

    fun installEjzb(table: RouteTable) {
        table.post("/api/asset/ejzb_auth/request/", signedIn { _, state, user ->
            val sent = sendCode(state, user, "auth")
            Answers.ok(linkedMapOf("auth_id" to sent.id, "mobile" to masked(user.mobile)))
        })
        table.post("/api/asset/ejzb_auth/verify/", signedIn { call, state, user ->
            checkCode(state, user, call.param("auth_id"), call.param("authcode"))?.let { return@signedIn it }
            state.ejzbAuthorised += user.id
            Answers.ok(emptyMap<String, Any?>())
        })
        table.post("/api/asset/bind_card/v2", signedIn { call, state, user ->
            val cardId = call.param("card_id")
            if (cardId != null) {
                val card = state.boundCards.firstOrNull { it.id == cardId && it.userId == user.id }
                    ?: return@signedIn Answers.invalidArgument("No such bank card")
                val sent = sendCode(state, user, card, cardId)
                return@signedIn Answers.ok(linkedMapOf("card_id" to sent.id))
            }
            val number = call.param("card_number").orEmpty().filter { it.isDigit() }
            val bank = state.supportedBanks.firstOrNull { it.id == call.param("bank_id") && number.startsWith(it.cardPrefix) }
                ?: return@signedIn Answers.error("Bank Card Not Supported", "This bank's cards are not supported")
            val mobile = call.param("mobile").orEmpty()
            val realName = call.param("realname")?.takeIf { it.isNotBlank() }
            when {
                mobile.length < 11 -> Answers.invalidArgument("Invalid mobile number")
                user.realName == null && (realName == null || call.param("id_card").isNullOrBlank()) ->
                    Answers.invalidArgument("Enter the real name and ID card number")
                else -> {
                    val sent = sendCode(state, user, PendingCard(bank.id, bank.name, number, mobile, realName))
                    Answers.ok(linkedMapOf("card_id" to sent.id))
                }
            }
        })
        table.post("/api/asset/bind_card_verify/v2", signedIn { call, state, user ->
            val cardId = call.param("card_id")
            checkCode(state, user, cardId, call.param("authcode"))?.let { return@signedIn it }
            val pending = state.ejzbCodes.first { it.id == cardId }.subject
            if (pending is PendingCard) {
                if (user.realName == null) user.realName = pending.realName
                state.boundCards += BoundCard(cardId!!, user.id, pending.bankId, pending.bankName, pending.number)
            }
            state.ejzbCodes.removeAll { it.id == cardId }
            Answers.ok(emptyMap<String, Any?>())
        })
    }

    private fun sendCode(state: ServerState, user: ServerState.User, subject: Any, id: String = state.newId("EJ")): SentCode {
        state.ejzbCodes.removeAll { it.id == id }
        val sent = SentCode(id, user.id, (100000 + (id.hashCode() + user.id.hashCode()).mod(900000)).toString(), subject)
        state.ejzbCodes += sent
        return sent
    }

    /** The refusal of [code] for [id], or null when it is the code last sent to [user] for it. */
    private fun checkCode(state: ServerState, user: ServerState.User, id: String?, code: String?): Answer? {
        val sent = state.ejzbCodes.lastOrNull { it.id == id && it.userId == user.id }
            ?: return Answers.invalidArgument("Get the SMS code first")
        return if (sent.code != code) Answers.error("Invalid Auth Code", "The SMS code is wrong") else null
    }

    private fun masked(mobile: String) = mobile.take(3) + "****" + mobile.takeLast(4)
}
