/*
 * Stand-in for the app's API server: editing CS2 trade-up contracts. The title check before a
 * contract is published (`/api/market/csgo_trade_up_contract/check`), the outcomes ten ingredients
 * trade up into (`.../recipe`) and saving (or publishing) a new or an edited contract (`.../save`).
 */
package server

import java.math.BigDecimal
import java.math.RoundingMode

object TradeUpContractEditRoutes {

    private const val BASE = "/api/market/csgo_trade_up_contract"

    /** The CS2 weapon rarities from the lowest up, by their tag's internal name. */
    private val RARITIES = listOf("common_weapon", "uncommon_weapon", "rare_weapon", "mythical_weapon", "legendary_weapon", "ancient_weapon")

    fun installTradeUpContractEdit(table: RouteTable) {
        // data.passed, or data.message saying why the title is refused.
        table.post("$BASE/check", signedIn { call, state, user ->
            val refusal = titleRefusal(state, user, call.param("title"), excludeId = null)
            Answers.ok(linkedMapOf("passed" to (refusal == null), "message" to refusal))
        })

        // The next rarity's goods of the ingredients' collections, each at the ingredients' mean wear
        // (relative to their wear ranges) within its own wear range.
        table.post("$BASE/recipe", signedIn { call, state, _ ->
            val ingredients = entries(call).filterNot { it.second }.map { it.first }
            if (ingredients.size != 10) return@signedIn Answers.invalidArgument("A contract takes 10 ingredients")
            val rarities = ingredients.map { state.inventory.goodsTags[it.goodsId]?.get("rarity") }.distinct()
            val next = rarities.singleOrNull()?.let { RARITIES.indexOf(it) }?.takeIf { it >= 0 }?.let { RARITIES.getOrNull(it + 1) }
                ?: return@signedIn Answers.invalidArgument("The ingredients must be of one rarity below the highest")
            val info = state.tradeUpContracts.goodsInfo
            val sets = ingredients.mapNotNull { info[it.goodsId]?.itemSetName }.toSet()
            val outcomes = state.goods.values.filter { info[it.id]?.itemSetName in sets && state.inventory.goodsTags[it.id]?.get("rarity") == next }
            if (outcomes.isEmpty()) return@signedIn Answers.invalidArgument("Nothing of the next rarity in these collections")
            val relativeWear = ingredients.map { relative(it.paintWear, info[it.goodsId]?.wearRange) }
                .takeIf { all -> all.none { it == null } }?.let { all -> all.sumOf { it!! } / all.size }
            Answers.ok(mapOf("ingredients" to outcomes.map { goods ->
                val range = info[goods.id]?.wearRange?.map { it.toDouble() }
                val wear = relativeWear?.let { if (range == null) it else range[0] + it * (range[1] - range[0]) }
                linkedMapOf("goods_id" to goods.id, "name" to goods.name, "is_outcome" to true,
                    "paintwear" to wear?.let { BigDecimal(it).setScale(8, RoundingMode.HALF_UP).toPlainString() })
            }))
        })

        // A new contract (no id) or the user's contract [id] takes the title and entries sent; its
        // earlier version is kept in its history. Publishing needs 10 ingredients, the outcomes and a
        // title that passes the check.
        table.post("$BASE/save", signedIn { call, state, user ->
            val title = call.param("title")?.trim()
            if (title.isNullOrEmpty()) return@signedIn Answers.invalidArgument("A title is required")
            val (outcomes, ingredients) = entries(call).partition { it.second }.let { (o, i) -> o.map { it.first } to i.map { it.first } }
            if (ingredients.isEmpty() || ingredients.size > 10) return@signedIn Answers.invalidArgument("A contract takes 1 to 10 ingredients")
            val id = call.param("id")?.takeIf { it.isNotBlank() && it != "null" }
            val contracts = state.tradeUpContracts.contracts
            val existing = id?.let { contracts[it]?.takeIf { c -> c.authorId == user.id && c.state != "DELETE" } ?: return@signedIn Answers.error(Answers.NOT_FOUND, "No contract $it") }
            val publish = call.param("publish") == "true"
            if (publish) {
                if (ingredients.size != 10 || outcomes.isEmpty()) return@signedIn Answers.invalidArgument("A contract is published with 10 ingredients and its outcomes")
                titleRefusal(state, user, title, excludeId = id)?.let { return@signedIn Answers.invalidArgument(it) }
            }
            val contract = if (existing == null) {
                state.addContract(user, title, ingredients, outcomes, state = if (publish) "OPEN" else "PRIVATE")
            } else existing.apply {
                history[state.newId("TH")] = ContractState.Contract(id!!, authorId, this.title, this.state, this.ingredients, this.outcomes, floatMode, description, createdAt, updatedAt)
                this.title = title
                this.ingredients = ingredients
                this.outcomes = outcomes
                this.state = if (publish || this.state == "OPEN") "OPEN" else "PRIVATE"
                updatedAt = ServerState.now()
            }
            // The contract as the detail path shows it to its author.
            table.find("GET", "$BASE/detail")!!.handler(Call("GET", "$BASE/detail", mapOf("id" to contract.id), emptyMap(), call.cookies, call.headers), state)
        })
    }

    /** Why [title] may not be published by [user] (blank, too long, another's published title), or null. */
    private fun titleRefusal(state: ServerState, user: ServerState.User, title: String?, excludeId: String?): String? = when {
        title.isNullOrBlank() -> "A title is required"
        title.trim().length > 40 -> "A title has at most 40 characters"
        state.tradeUpContracts.contracts.values.any { it.id != excludeId && it.authorId != user.id && it.state == "OPEN" && it.title.equals(title.trim(), ignoreCase = true) } ->
            "Another published contract is titled \"${title.trim()}\""
        else -> null
    }

    /** The entries sent, each with whether it is an outcome. */
    private fun entries(call: Call): List<Pair<ContractState.Entry, Boolean>> =
        (call.json["ingredients"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>().mapNotNull { sent ->
            val goodsId = sent["goods_id"]?.toString() ?: return@mapNotNull null
            ContractState.Entry(goodsId, sent["assetid"]?.toString(), sent["paintwear"]?.toString(), sent["style_id"]?.toString()) to (sent["is_outcome"] == true)
        }

    /** [paintWear] as a share of [range] (0 at its low end, 1 at its high end); the wear itself without a range. */
    private fun relative(paintWear: String?, range: List<String>?): Double? {
        val wear = paintWear?.toDoubleOrNull() ?: return null
        val (low, high) = range?.map { it.toDouble() }?.takeIf { it.size == 2 && it[1] > it[0] } ?: return wear
        return ((wear - low) / (high - low)).coerceIn(0.0, 1.0)
    }
}
