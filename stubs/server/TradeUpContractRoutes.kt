/*
 * Stand-in for the app's API server: CS2 trade-up contracts. A contract (`/api/market/csgo_trade_up_contract/detail`,
 * or an earlier version of it by `history_id`), the contract lists (`.../contract_list`: those using a goods,
 * a user's own, or another user's published ones) and the current goods info of a contract's entries
 * (`.../goods_info`: price, icon, collection, rarity, wear range).
 */
package server

import java.math.BigDecimal
import java.util.WeakHashMap

/** The trade-up contracts of one server, and what it knows of goods for contracts. */
class ContractState {
    /** One goods entry of a contract: the goods, the asset it came from, its wear value and style. */
    class Entry(val goodsId: String, val assetId: String? = null, val paintWear: String? = null, val styleId: String? = null)

    /**
     * A contract of [authorId]. [state] is the app's ContractStatus name ("PRIVATE", "OPEN", "DELETE"...);
     * [history] its earlier versions by history id; [votes] each user's "up" or "down".
     */
    class Contract(
        val id: String,
        val authorId: String,
        var title: String,
        var state: String,
        var ingredients: List<Entry>,
        var outcomes: List<Entry>,
        var floatMode: String = "float",
        var description: String? = null,
        val createdAt: Long = ServerState.now(),
        var updatedAt: Long = createdAt,
        var commentCount: Long = 0,
        val votes: MutableMap<String, String> = LinkedHashMap(),
        val history: MutableMap<String, Contract> = LinkedHashMap(),
    )

    /** What a contract shows of a goods besides its name and price. */
    class GoodsInfo(val itemSetName: String?, val rarity: String?, val wearRange: List<String>?)

    val contracts = LinkedHashMap<String, Contract>()

    /** By goods id. */
    val goodsInfo = LinkedHashMap<String, GoodsInfo>()
}

private val contractStates = WeakHashMap<ServerState, ContractState>()

val ServerState.tradeUpContracts: ContractState
    get() = synchronized(contractStates) { contractStates.getOrPut(this) { ContractState() } }

/** Adds a contract of [author] trading [ingredients] up into [outcomes]. */
fun ServerState.addContract(author: ServerState.User, title: String, ingredients: List<ContractState.Entry>,
                            outcomes: List<ContractState.Entry>, state: String = "OPEN"): ContractState.Contract =
    ContractState.Contract(newId("TC"), author.id, title, state, ingredients, outcomes).also { tradeUpContracts.contracts[it.id] = it }

object TradeUpContractRoutes {

    private const val BASE = "/api/market/csgo_trade_up_contract"

    fun installTradeUpContracts(table: RouteTable) {
        // A contract its viewer may see: a published one, or any of the viewer's own that is not deleted.
        table.get("$BASE/detail") { call, state ->
            val id = call.param("id") ?: return@get Answers.invalidArgument("id is required")
            val viewer = state.userOfSession(call.sessionToken)
            val contract = state.tradeUpContracts.contracts[id]?.takeIf { visible(it, viewer?.id, ownOnly = false) }
                ?: return@get Answers.error(Answers.NOT_FOUND, "No contract $id")
            val version = call.param("history_id")?.let { contract.history[it] ?: return@get Answers.error(Answers.NOT_FOUND, "No version $it of contract $id") }
            Answers.ok(mapOf("contract" to contract(state, version ?: contract, viewer?.id, withEntries = true)))
        }

        // With goods_id, the published contracts that use the goods; with user_id, that user's contracts (all
        // of them for the user's own list, only the published ones elsewhere); else all published ones. Newest first.
        table.get("$BASE/contract_list") { call, state ->
            val viewer = state.userOfSession(call.sessionToken)?.id
            val goodsId = call.param("goods_id")
            val userId = call.param("user_id")
            val own = userId != null && userId == viewer && call.param("source") == null
            val found = state.tradeUpContracts.contracts.values.filter { contract ->
                (goodsId == null || (contract.ingredients + contract.outcomes).any { it.goodsId == goodsId }) &&
                    (userId == null || contract.authorId == userId) &&
                    visible(contract, viewer, ownOnly = !own)
            }.sortedByDescending { it.updatedAt }
            Answers.ok(Shapes.page(found, call.intParam("page_num", 1), call.intParam("page_size", 20)) {
                contract(state, it, viewer, withEntries = false)
            })
        }

        // Each entry sent (ingredients and outcomes, told apart by is_outcome) with its goods' current info; an
        // entry whose goods the server does not know comes back invalid.
        table.post("$BASE/goods_info") { call, state ->
            val sent = (call.json["ingredients"] as? List<*>)?.filterIsInstance<Map<*, *>>()
                ?: return@post Answers.invalidArgument("ingredients is required")
            val (outcomes, ingredients) = sent.partition { it["is_outcome"] == true }
            Answers.ok(linkedMapOf(
                "ingredients" to ingredients.map { goodsInfo(state, it) },
                "outcomes" to outcomes.map { goodsInfo(state, it) },
            ))
        }
    }

    /** Published contracts are seen by all; with [ownOnly] false, the viewer's own (not deleted) ones too. */
    private fun visible(contract: ContractState.Contract, viewer: String?, ownOnly: Boolean): Boolean =
        contract.state == "OPEN" || (!ownOnly && contract.authorId == viewer && contract.state != "DELETE")

    /** `tradeUpContract/model/TradeUpContractItem`. */
    private fun contract(state: ServerState, contract: ContractState.Contract, viewer: String?, withEntries: Boolean): Map<String, Any?> {
        val author = state.users[contract.authorId]
        val cover = contract.outcomes.firstOrNull()?.let { state.goods[it.goodsId] }
        return linkedMapOf(
            "id" to contract.id,
            "title" to contract.title,
            "author" to author?.let { ZoneRoutes.basicUser(it) },
            "user_info" to author?.let { mapOf("user" to ZoneRoutes.basicUser(it)) },
            "description" to contract.description,
            "summary" to contract.ingredients.mapNotNull { state.goods[it.goodsId]?.name }.distinct().joinToString(", "),
            "created_at" to contract.createdAt,
            "updated_at" to contract.updatedAt,
            "comment_count" to contract.commentCount,
            "state" to contract.state,
            "game" to "csgo",
            "float_mode" to contract.floatMode,
            "goods_count" to contract.ingredients.size,
            "cover_goods_info" to cover?.let { mapOf("goods_id" to it.id, "icon_url" to it.iconUrl) },
            "up_type" to viewer?.let { contract.votes[it] },
            "up_count" to contract.votes.values.count { it == "up" },
            "down_count" to contract.votes.values.count { it == "down" },
            "ingredients" to if (withEntries) contract.ingredients.map { entry(state, it) } else null,
            "outcomes" to if (withEntries) contract.outcomes.map { entry(state, it) } else null,
        )
    }

    /** `tradeUpContract/model/Ingredient`. */
    private fun entry(state: ServerState, entry: ContractState.Entry): Map<String, Any?> = linkedMapOf(
        "goods_id" to entry.goodsId,
        "assetid" to entry.assetId,
        "name" to state.goods[entry.goodsId]?.name,
        "paintwear" to entry.paintWear,
        "style_id" to entry.styleId,
    )

    /** `tradeUpContract/model/CustomizeGoods` for a sent entry: its goods' lowest price on sale (else Steam's). */
    private fun goodsInfo(state: ServerState, sent: Map<*, *>): Map<String, Any?> {
        val goodsId = sent["goods_id"]?.toString().orEmpty()
        val goods = state.goods[goodsId]
        val info = state.tradeUpContracts.goodsInfo[goodsId]
        return linkedMapOf(
            "id" to (sent["assetid"] ?: goodsId),
            "assetid" to sent["assetid"],
            "goods_id" to goodsId,
            "name" to (goods?.name ?: sent["name"] ?: ""),
            "icon_url" to goods?.iconUrl,
            "tags" to InventoryRoutes.tags(state, goodsId),
            "float" to sent["paintwear"],
            "style_id" to sent["style_id"],
            "price" to goods?.let { g -> state.onSale(g.id).minOfOrNull { BigDecimal(it.price) }?.toPlainString() ?: g.steamPrice },
            "item_set_name" to info?.itemSetName,
            "rarity" to info?.rarity,
            "wear_range" to info?.wearRange,
            "is_invalid" to (goods == null),
        )
    }
}
