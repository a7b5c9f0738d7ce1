/*
 * Stand-in for the app's API server: fast supply, selling items of the signed-in user's Steam
 * inventory straight to the highest buy orders. The inventory page prices each asset through
 * `/api/market/fast_supply/buy_max_price`; the preview (`/api/market/fast_supply/preview`)
 * prices each asset at its goods' highest buy order; `/api/market/batch/fee` gives the fee of a
 * batch; `sort_assets` fixes the order of a supply under a new id, `create` makes the supply
 * (the items leave the inventory, each fills a buy order and the seller is paid its price less the
 * fee) and `detail` pages through its items.
 */
package server

import java.math.BigDecimal
import java.util.Collections
import java.util.WeakHashMap

object FastSupplyRoutes {

    /** One item of a supply: the asset, its goods and the price it was sold at. */
    class SuppliedItem(val id: String, val assetId: String, val goodsId: String, val price: String)

    /** A supply of [ownerId]: [assetIds] in the order sorted, [items] once created. */
    class Supply(val id: String, val ownerId: String, val assetIds: List<String>, var items: List<SuppliedItem>? = null, var income: BigDecimal = BigDecimal.ZERO)

    private val supplies = Collections.synchronizedMap(WeakHashMap<ServerState, MutableMap<String, Supply>>())

    /** The supplies (sorted or created) of [state] by id. */
    fun supplies(state: ServerState): MutableMap<String, Supply> = supplies.getOrPut(state) { LinkedHashMap() }

    /** The highest buy order of [goodsId] that still buys, or null. */
    private fun bestBuyOrder(state: ServerState, goodsId: String): ServerState.BuyOrder? =
        state.buying(goodsId).filter { it.num > 0 }.maxByOrNull { BigDecimal(it.price) }

    private fun owned(state: ServerState, user: ServerState.User, assetId: String?): ServerState.SteamAsset? =
        state.steamInventory[assetId]?.takeIf { it.ownerId == user.id }

    private fun assetInfo(state: ServerState, item: ServerState.SteamAsset): Map<String, Any?> {
        val goods = state.goods.getValue(item.goodsId)
        return linkedMapOf("assetid" to item.assetId, "appid" to state.game(goods.game)?.appId, "contextid" to "2",
            "goods_id" to goods.id, "classid" to goods.id, "instanceid" to "0")
    }

    private fun ids(call: Call, name: String): List<String> =
        call.param(name).orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }

    fun installFastSupply(table: RouteTable) {
        table.post("/api/market/fast_supply/preview", signedIn { call, state, user ->
            val assets = (call.json["assets"] as? List<*>)?.filterIsInstance<Map<*, *>>().orEmpty()
            val items = assets.mapNotNull { owned(state, user, it["assetid"]?.toString()) }
            if (items.isEmpty()) return@signedIn Answers.invalidArgument("No item can be supplied")
            Answers.ok(linkedMapOf(
                "add_desc_allowed" to false,
                "items" to items.map { item ->
                    val buyMax = bestBuyOrder(state, item.goodsId)?.price
                    linkedMapOf(
                        "asset_info" to assetInfo(state, item),
                        "asset_detail" to linkedMapOf("assetid" to item.assetId, "goods_id" to item.goodsId),
                        "group_key" to item.goodsId,
                        "buy_max_price" to buyMax,
                        "is_sellable" to (buyMax != null),
                    )
                },
                "goods_infos" to items.map { state.goods.getValue(it.goodsId) }.distinct()
                    .associate { it.id to Shapes.marketGoods(state, it, user.id) },
            ))
        })

        // The price each asset would fetch now: its goods' highest buy order (only the auto-accepting ones when asked; the stand-in's all are); unknown assets are left out.
        table.get("/api/market/fast_supply/buy_max_price", signedIn { call, state, user ->
            val onlyAutoAccept = call.param("only_auto_accept") == "1"
            Answers.ok(linkedMapOf("items" to ids(call, "assetids").mapNotNull { owned(state, user, it) }.map { item ->
                linkedMapOf("assetid" to item.assetId, "price" to bestBuyOrder(state, item.goodsId)?.price, "only_auto_accept" to onlyAutoAccept)
            }))
        })

        table.get("/api/market/batch/fee", signedIn { call, state, _ ->
            val prices = ids(call, "prices").map { it.toBigDecimalOrNull() ?: return@signedIn Answers.invalidArgument("Invalid Price") }
            val fee = prices.fold(BigDecimal.ZERO) { sum, price -> sum + BigDecimal(state.fee(price.toPlainString())) }
            Answers.ok(linkedMapOf("total_fee" to fee.setScale(2).toPlainString(), "points" to prices.size.toLong()))
        })

        table.post("/api/market/fast_supply/sort_assets", signedIn { call, state, user ->
            val assetIds = ids(call, "assetids")
            if (assetIds.isEmpty() || assetIds.any { owned(state, user, it) == null }) return@signedIn Answers.invalidArgument("Asset Not Found")
            // The dearest items go first.
            val sorted = assetIds.sortedByDescending { id -> bestBuyOrder(state, state.steamInventory.getValue(id).goodsId)?.price?.let(::BigDecimal) ?: BigDecimal.ZERO }
            val supply = Supply(state.newId("FS"), user.id, sorted)
            supplies(state)[supply.id] = supply
            Answers.ok(linkedMapOf("sort_id" to supply.id, "assetids" to sorted))
        })

        table.post("/api/market/fast_supply/create", signedIn { call, state, user ->
            val supply = supplies(state)[call.param("sort_id")]?.takeIf { it.ownerId == user.id && it.items == null }
                ?: return@signedIn Answers.invalidArgument("Supply Not Found")
            val assetIds = ids(call, "assetids")
            if (assetIds.toSet() != supply.assetIds.toSet()) return@signedIn Answers.invalidArgument("Assets do not match the sorted supply")
            val assets = assetIds.map { owned(state, user, it) ?: return@signedIn Answers.invalidArgument("Asset Not Found") }
            val orders = assets.map { bestBuyOrder(state, it.goodsId) ?: return@signedIn Answers.invalidArgument("No buy order for the item") }
            val items = assets.zip(orders).map { (asset, order) ->
                state.steamInventory.remove(asset.assetId)
                order.num -= 1
                val income = BigDecimal(order.price) - BigDecimal(state.fee(order.price))
                state.wallets[user.id] = (state.wallets[user.id] ?: BigDecimal.ZERO) + income
                supply.income += income
                SuppliedItem(state.newId("FI"), asset.assetId, asset.goodsId, order.price)
            }
            supply.items = items
            Answers.ok(null)
        })

        table.get("/api/market/fast_supply/detail", signedIn { call, state, user ->
            val supply = supplies(state)[call.param("id")]?.takeIf { it.ownerId == user.id }
            val items = supply?.items ?: return@signedIn Answers.invalidArgument("Supply Not Found")
            val pageNum = call.intParam("page_num", 1).coerceAtLeast(1)
            val pageSize = call.intParam("page_size", 60).coerceAtLeast(1)
            Answers.ok(linkedMapOf(
                "items" to items.drop((pageNum - 1) * pageSize).take(pageSize).map { item ->
                    val goods = state.goods.getValue(item.goodsId)
                    linkedMapOf("id" to item.id, "name" to goods.name, "icon_url" to goods.iconUrl,
                        "asset_info" to linkedMapOf("assetid" to item.assetId, "appid" to state.game(goods.game)?.appId, "contextid" to "2",
                            "goods_id" to goods.id, "classid" to goods.id, "instanceid" to "0"),
                        "price" to item.price, "state_text" to "Sold")
                },
                "page_num" to pageNum,
                "total_page" to (items.size + pageSize - 1) / pageSize,
                "total_count" to items.size,
                "stats" to linkedMapOf("total_count" to items.size, "success_count" to items.size, "pending_count" to 0,
                    "income" to supply.income.setScale(2).toPlainString()),
            ))
        })
    }
}
