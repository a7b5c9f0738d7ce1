/*
 * Stand-in for the app's API server: what the goods page and the market's lists read beside the
 * goods themselves: the goods page's tab list in the user's saved order (`/api/market/goods_tab_list`),
 * the filter configurations a user saves (`/api/market/filter_option_{list,add,update,remove}`),
 * the e-sports filter's players, tournaments and teams (`/api/market/csgo_tournament_data`, from
 * the server's matches), a goods' Steam price series (`/api/market/goods/price_history` and its
 * ranges, `.../steam/days`), the speculation ranking (goods by the ratio of their lowest price on
 * sale to their Steam price) and batch buying (`/api/market/goods/batch_buy/{preview,create,check_state}`;
 * the listings of a batch paid with the balance are bought one by one through `/api/market/goods/buy`).
 */
package server

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.WeakHashMap

object GoodsPageRoutes {

    /** The goods page's tabs the server knows (the app's `Tab.TabSealedId` ids), in their default order. */
    val TABS = linkedMapOf(1 to "On sale", 2 to "Urgent sale", 3 to "Rent", 4 to "Packages", 5 to "Buy orders",
        8 to "Deals", 9 to "Price trend", 6 to "User shows", 7 to "Wear rank", 10 to "Recommended")

    /** A filter configuration a user saved for a game and an origin (the screen it filters). */
    class FilterOption(val id: String, val userId: String, val game: String, val origin: String, var name: String,
                       var value: Map<String, String>, var shortcut: Boolean)

    /** A batch purchase to be paid outside the wallet: the listings it took, cheapest first. */
    class Batch(val id: String, val userId: String, val goodsId: String, val sellOrderIds: List<String>, val payMethod: String)

    private class State {
        val filterOptions = LinkedHashMap<String, FilterOption>()
        val batches = LinkedHashMap<String, Batch>()
    }

    private val states = WeakHashMap<ServerState, State>()

    private fun of(state: ServerState): State = synchronized(states) { states.getOrPut(state) { State() } }

    /** The filter configurations [userId] saved. */
    fun filterOptions(state: ServerState, userId: String): List<FilterOption> = of(state).filterOptions.values.filter { it.userId == userId }

    /** The exterior of a goods: the part in brackets at the end of its name ("Field-Tested"), or null. */
    fun exterior(goods: ServerState.Goods): String? = Regex("\\(([^()]+)\\)$").find(goods.name.trim())?.groupValues?.get(1)

    /** The filter key of the goods' exterior, the category the market list's filter page offers. */
    const val EXTERIOR_KEY = "exterior"

    /** The exteriors a goods' name may end with, as the filter offers them. */
    val EXTERIORS = listOf("Factory New", "Minimal Wear", "Field-Tested", "Well-Worn", "Battle-Scarred")

    /**
     * Whether [goods] passes the market list's filters of [call]: its exterior (comma-separated
     * choices), its lowest price on sale within `min_price`/`max_price`, and an item on sale of the
     * special floats picked (`special_float`, FilterConfigRoutes.specialFloat).
     */
    fun matchesFilters(state: ServerState, goods: ServerState.Goods, call: Call): Boolean {
        val exteriors = call.param(EXTERIOR_KEY)?.split(',')?.filter { it.isNotBlank() }.orEmpty()
        val min = call.param("min_price")?.toBigDecimalOrNull()
        val max = call.param("max_price")?.toBigDecimalOrNull()
        val price = state.marketPrice(goods.id)
        return (exteriors.isEmpty() || exterior(goods) in exteriors) &&
            (min == null || (price != null && price >= min)) && (max == null || (price != null && price <= max)) &&
            (call.param(FilterConfigRoutes.SPECIAL_FLOAT_KEY).isNullOrBlank() ||
                state.onSale(goods.id).any { FilterConfigRoutes.specialFloat(it.paintWear, call.param(FilterConfigRoutes.SPECIAL_FLOAT_KEY)) })
    }

    /** The filter key of the e-sports picks (the picker's tabs are the groups of [esportsGroup]). */
    const val ESPORTS_KEY = "esports"

    /** The e-sports picker's tabs: pro players, tournaments and teams, of `/api/market/csgo_tournament_data`. */
    fun esportsGroup(): Map<String, Any?> = linkedMapOf("title" to "E-sports", "attribute" to ESPORTS_KEY, "list" to listOf(
        linkedMapOf("title" to "Players", "value" to "proplayer"),
        linkedMapOf("title" to "Tournaments", "value" to "tournament"),
        linkedMapOf("title" to "Teams", "value" to "tournamentteam"),
    ))

    /** `FilterCategory` of the exteriors: one group, "All" first. */
    fun exteriorCategory(): Map<String, Any?> = linkedMapOf(
        "key" to EXTERIOR_KEY,
        "name" to "Exterior",
        "groups" to listOf(linkedMapOf("title" to "Exterior", "attribute" to EXTERIOR_KEY, "list" to
            listOf(linkedMapOf<String, Any?>("title" to "All", "type" to "all", "id" to "$EXTERIOR_KEY=")) +
            EXTERIORS.map { linkedMapOf<String, Any?>("title" to it, "value" to it, "id" to "$EXTERIOR_KEY=$it") })),
    )

    /**
     * What the goods page reads of [goods] beside its prices: its variants, the containers it
     * comes in, and whether it is a container itself and of which kind.
     */
    fun pageFields(state: ServerState, goods: ServerState.Goods): Array<Pair<String, Any?>> {
        val itself = CollectionsRoutes.catalogue(state).firstOrNull { it.name == goods.name }
        return arrayOf(
            "relative_goods" to variants(state, goods),
            "containers" to CollectionsRoutes.catalogue(state).filter { goods.name in it.goodsNames }.map { it.value }.ifEmpty { null },
            "is_container" to (itself != null),
            "container_type" to itself?.let { it.subType ?: it.type },
        )
    }

    /** The other exteriors of [goods] (goods of its game whose name differs only in the brackets), with it, as `relative_goods`. */
    fun variants(state: ServerState, goods: ServerState.Goods): List<Map<String, Any?>>? {
        val label = exterior(goods) ?: return null
        val base = goods.name.trim().removeSuffix("($label)")
        val same = state.goods.values.filter { it.game == goods.game && exterior(it) != null && it.name.trim().removeSuffix("(${exterior(it)})") == base }
        if (same.size < 2) return null
        return same.map { other ->
            val prices = state.onSale(other.id).map { BigDecimal(it.price) }
            linkedMapOf("goods_id" to other.id, "name" to exterior(other), "sell_min_price" to (prices.minOrNull() ?: BigDecimal.ZERO).toPlainString(),
                "sell_num" to prices.size, "is_unavailable" to prices.isEmpty())
        }
    }

    fun installGoodsPage(table: RouteTable) {
        // The user's saved order first (tabs it lacks keep their default order after it).
        table.get("/api/market/goods_tab_list") { call, state ->
            val goodsId = call.param("goods_id") ?: return@get Answers.invalidArgument("goods_id is required")
            if (state.goods[goodsId] == null) return@get Answers.error(Answers.NOT_FOUND, "No goods $goodsId")
            val saved = state.userOfSession(call.sessionToken)?.goodsTabOrder?.get(goodsId).orEmpty().filter { it in TABS }
            val ids = saved + TABS.keys.filter { it !in saved }
            Answers.ok(mapOf("tabs" to ids.map { linkedMapOf("id" to it, "text" to TABS[it]) }))
        }
        installFilterOptions(table)
        // The players, tournaments and teams of the server's CS2 matches.
        table.get("/api/market/csgo_tournament_data") { _, state ->
            val matches = state.matches.matches.values.filter { it.game == "csgo" }
            val teams = matches.flatMap { listOf(it.left, it.right) }.distinctBy { it.id }
            val players = teams.flatMap { it.players }.distinct()
            val events = matches.filter { it.eventId != null }.distinctBy { it.eventId }
            fun item(id: String, name: String, icon: String?) = linkedMapOf("id" to id, "name" to name, "icon" to icon,
                "title" to name, "index_letter" to name.take(1).uppercase())
            Answers.ok(linkedMapOf(
                "players" to players.map { item(it, it, null) },
                "tournaments" to events.map { item(it.eventId!!, it.eventName ?: it.eventId, null) },
                "teams" to teams.map { item(it.id, it.name, it.logo) },
            ))
        }
        // The Steam price, in USD as Steam's prices are: the stand-in keeps no earlier Steam
        // prices, so the series is today's.
        table.get("/api/market/goods/price_history") { call, state ->
            val goods = call.param("goods_id")?.let { state.goods[it] } ?: return@get Answers.invalidArgument("goods_id is required")
            val days = call.intParam("days", 30)
            if (days !in PriceHistoryRoutes.RANGES) return@get Answers.invalidArgument("No price history over $days days")
            val usd = BigDecimal(goods.steamPrice).multiply(BigDecimal.valueOf(CurrencyRoutes.rateBaseCny("USD"))).setScale(2, RoundingMode.HALF_UP)
            Answers.ok(linkedMapOf("price_history" to listOf(listOf(ServerState.now() * 1000, usd.toDouble())), "days" to days))
        }
        table.get("/api/market/goods/price_history/steam/days") { call, state ->
            if (call.param("goods_id")?.let { state.goods[it] } == null) return@get Answers.invalidArgument("goods_id is required")
            Answers.ok(mapOf("options" to PriceHistoryRoutes.RANGES.map { mapOf("value" to it, "text" to "$it days") }))
        }
        // Goods of the game with items on sale and a Steam price, the lowest ratio of price on
        // sale to Steam price first, with their deals of the last day.
        table.get(SPECULATION_PATH) { call, state ->
            val game = call.param("game") ?: "csgo"
            val since = ServerState.now() - 86_400L
            val rows = state.goods.values.filter { it.game == game && BigDecimal(it.steamPrice).signum() > 0 && state.onSale(it.id).isNotEmpty() }
                .map { goods ->
                    val price = state.onSale(goods.id).minOf { BigDecimal(it.price) }
                    Triple(goods, price, price.divide(BigDecimal(goods.steamPrice), 4, RoundingMode.HALF_UP))
                }.sortedBy { it.third }
            Answers.ok(Shapes.page(rows, call.intParam("page_num", 1), call.intParam("page_size", 20)) { (goods, price, rate) ->
                // speculation/SpeculationRankInfo reads its fields by their own names.
                linkedMapOf("id" to goods.id, "goods" to Shapes.goodsSummary(state, goods), "buffPrice" to price.toPlainString(),
                    "steamPrice" to goods.steamPrice, "rate" to rate.toPlainString(),
                    "dailyTradeCount" to DealHistoryRoutes.deals(state, goods.id).count { it.second.updatedAt >= since })
            })
        }
        installBatchBuy(table)
    }

    /** The path of the speculation ranking. */
    const val SPECULATION_PATH = "/api/market/goods/speculation"

    private fun optionShape(option: FilterOption) = linkedMapOf("id" to option.id, "name" to option.name, "value" to option.value, "short_cut" to option.shortcut)

    @Suppress("UNCHECKED_CAST")
    private fun installFilterOptions(table: RouteTable) {
        table.get("/api/market/filter_option_list", signedIn { call, state, user ->
            val items = filterOptions(state, user.id).filter { it.game == call.param("game") && it.origin == call.param("origin") }
            Answers.ok(mapOf("items" to items.map(::optionShape)))
        })
        // The value is the filters as a JSON object, sent as text.
        table.post("/api/market/filter_option_add", signedIn { call, state, user ->
            val name = call.param("name")?.trim().orEmpty()
            val value = call.param("value")?.let { runCatching { Json.readObject(it) }.getOrNull() }
            when {
                state.game(call.param("game")) == null -> Answers.invalidArgument("Unknown game ${call.param("game")}")
                name.isEmpty() -> Answers.invalidArgument("Name the configuration")
                value.isNullOrEmpty() -> Answers.invalidArgument("Pick at least one filter")
                else -> {
                    val option = FilterOption(state.newId("FO"), user.id, call.param("game")!!, call.param("origin").orEmpty(), name,
                        value.mapValues { it.value.toString() }, call.param("short_cut") == "true")
                    of(state).filterOptions[option.id] = option
                    Answers.ok(optionShape(option))
                }
            }
        })
        table.post("/api/market/filter_option_update", signedIn { call, state, user ->
            val option = of(state).filterOptions[call.param("item_id")]?.takeIf { it.userId == user.id }
                ?: return@signedIn Answers.error(Answers.NOT_FOUND, "No such configuration")
            call.param("name")?.trim()?.takeIf { it.isNotEmpty() }?.let { option.name = it }
            call.param("short_cut")?.let { option.shortcut = it == "true" }
            call.param("value")?.let { text -> option.value = Json.readObject(text).mapValues { it.value.toString() } }
            Answers.ok(optionShape(option))
        })
        table.post("/api/market/filter_option_remove", signedIn { call, state, user ->
            of(state).filterOptions[call.param("item_id")]?.takeIf { it.userId == user.id }
                ?: return@signedIn Answers.error(Answers.NOT_FOUND, "No such configuration")
            of(state).filterOptions.remove(call.param("item_id"))
            Answers.ok(null)
        })
    }

    /** The listings of a batch preview that are still for sale to [user], or the answer refusing the batch. */
    private fun batchListings(call: Call, state: ServerState, user: ServerState.User): Pair<List<ServerState.SellOrder>?, Answer?> {
        val goodsId = call.param("goods_id") ?: return null to Answers.invalidArgument("goods_id is required")
        val ids = (call.json["sell_orders"] as? List<*>)?.map { it.toString() }.orEmpty()
        val orders = ids.mapNotNull { state.sellOrders[it] }.filter { it.goodsId == goodsId && it.state == ServerState.STATE_ON_SALE && it.sellerId != user.id }
        return when {
            ids.isEmpty() -> null to Answers.invalidArgument("Pick at least one item")
            orders.isEmpty() -> null to Answers.error("SellOrder Invalid", "None of these items is on sale any more")
            user.steamId == null -> null to Answers.invalidArgument("Bind a Steam account first")
            else -> orders to null
        }
    }

    private fun installBatchBuy(table: RouteTable) {
        // Body {"game", "goods_id", "sell_orders": [ids], "steamid", filters...}: the total of the
        // listings still on sale, and what the buyer confirms before paying it.
        table.post("/api/market/goods/batch_buy/preview", signedIn { call, state, user ->
            val (orders, refused) = batchListings(call, state, user)
            if (orders == null) return@signedIn refused!!
            val total = orders.fold(BigDecimal.ZERO) { sum, it -> sum + BigDecimal(it.price) }.toPlainString()
            val goods = state.goods.getValue(orders.first().goodsId)
            val gone = ((call.json["sell_orders"] as List<*>).size - orders.size).takeIf { it > 0 }
            Answers.ok(linkedMapOf(
                "price" to total,
                "amount" to total,
                "pay_methods" to listOf(PayRoutes.balanceMethod(state, user, BigDecimal(total))),
                "message" to "Buy ${orders.size} × ${goods.name} for $total in total?",
                "warning_message" to (gone?.let { "$it of the items picked are no longer on sale." } ?: "Each item is bought on its own; one that sells meanwhile is skipped."),
            ))
        })
        // Body {"game", "goods_id", "max_price", "num", "pay_method", "frozen_amount"}: the
        // cheapest `num` listings at most at `max_price`, held for a payment outside the wallet.
        table.post("/api/market/goods/batch_buy/create", signedIn { call, state, user ->
            val goodsId = call.param("goods_id") ?: return@signedIn Answers.invalidArgument("goods_id is required")
            val maxPrice = call.param("max_price")?.toBigDecimalOrNull() ?: return@signedIn Answers.invalidArgument("max_price is required")
            val num = call.param("num")?.toIntOrNull()?.takeIf { it > 0 } ?: return@signedIn Answers.invalidArgument("num is required")
            val payMethod = call.param("pay_method").orEmpty()
            if (payMethod == PayRoutes.PAY_METHOD_BALANCE || payMethod.isEmpty()) return@signedIn Answers.invalidArgument("This pay method is not available")
            val orders = state.onSale(goodsId).filter { it.sellerId != user.id && BigDecimal(it.price) <= maxPrice }
                .sortedBy { BigDecimal(it.price) }.take(num)
            if (orders.isEmpty()) return@signedIn Answers.error("SellOrder Invalid", "No item is on sale at this price")
            val batch = Batch(state.newId("BB"), user.id, goodsId, orders.map { it.id }, payMethod)
            of(state).batches[batch.id] = batch
            Answers.ok(linkedMapOf("batch_buy_id" to batch.id, "pay_method" to payMethod,
                "hint" to "${orders.size} items are held for you while you pay"))
        })
        // "2" once each listing of the batch was bought by its buyer, "1" while any is still open.
        table.get("/api/market/goods/batch_buy/check_state", signedIn { call, state, user ->
            val batch = of(state).batches[call.param("batch_buy_id")]?.takeIf { it.userId == user.id }
                ?: return@signedIn Answers.error(Answers.NOT_FOUND, "No such batch")
            val paying = batch.sellOrderIds.count { id -> state.orders.values.none { it.sellOrderId == id && it.buyerId == user.id } }
            Answers.ok(linkedMapOf("state" to if (paying == 0) "2" else "1", "paying_count" to paying))
        })
    }
}
