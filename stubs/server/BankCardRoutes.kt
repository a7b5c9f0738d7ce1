/*
 * Stand-in for the app's API server: the banks whose cards can be bound (`/api/asset/support_banks`)
 * and the look-up of a card number before binding (`/api/asset/get_card_info/`, also `.../v2`), which finds the
 * card's bank by the number's first digits and refuses cards of banks not supported.
 */
package server

import java.util.WeakHashMap

/** A bank whose cards can be bound: its cards' numbers start with [cardPrefix]; [group] is its index letter. */
class SupportedBank(val id: String, val name: String, val group: String, val cardPrefix: String)

private val banksOfState = WeakHashMap<ServerState, MutableList<SupportedBank>>()

/** The banks whose cards this server binds, in the order it lists them. */
val ServerState.supportedBanks: MutableList<SupportedBank>
    get() = synchronized(banksOfState) { banksOfState.getOrPut(this) { mutableListOf() } }

object BankCardRoutes {

    fun installBankCards(table: RouteTable) {
        table.get("/api/asset/support_banks", signedIn { _, state, _ ->
            Answers.ok(linkedMapOf("items" to state.supportedBanks.map { bank ->
                linkedMapOf("bank_id" to bank.id, "bank_name" to bank.name, "icon" to null, "group" to bank.group)
            }))
        })
        val cardInfo = signedIn { call, state, user ->
            val number = call.param("card_number").orEmpty().filter { it.isDigit() }
            if (number.length !in 12..19) return@signedIn Answers.invalidArgument("Invalid card number")
            val bank = state.supportedBanks.firstOrNull { number.startsWith(it.cardPrefix) }
                ?: return@signedIn Answers.error("Bank Card Not Supported", "This bank's cards are not supported")
            Answers.ok(linkedMapOf("bank_id" to bank.id, "bank_name" to bank.name, "card_type" to "debit")
                + WalletPayRoutes.pendingBinding(state, user, bank, number))
        }
        table.get("/api/asset/get_card_info", cardInfo)
        table.get("/api/asset/get_card_info/v2", cardInfo)
    }
}

/** A card [userId] has bound; [needsSms] makes the server ask for an SMS code before paying out to it. */
class BoundCard(val id: String, val userId: String, val bankId: String, val bankName: String, val number: String, val type: String = "debit", val needsSms: Boolean = false)

private val cardsOfState = WeakHashMap<ServerState, MutableList<BoundCard>>()

/** The cards users have bound on this server. */
val ServerState.boundCards: MutableList<BoundCard>
    get() = synchronized(cardsOfState) { cardsOfState.getOrPut(this) { mutableListOf() } }

/** [card] as the card list shows it: the number masked but for its last four digits. */
fun BoundCard.shape(mobile: String): Map<String, Any?> = linkedMapOf(
    "id" to id, "bank_id" to bankId, "bank_name" to bankName, "mobile" to mobile,
    "number" to "****" + number.takeLast(4), "type_text" to if (type == "credit") "Credit card" else "Debit card",
    "card_type" to type, "need_verify" to false, "withdrawable" to (type == "debit"),
)
