/*
 * Stand-in for the app's API server: the signed-in user's Steam inventory of one game, one item a
 * card, or identical items folded into one (`/api/market/steam_inventory`), with each goods' tags (type, quality, rarity...) and each
 * item's paint wear, as the trade-up contract picker reads them; the sticker filter's `tag_ids` keep the items carrying its stickers.
 * An item on sale carries its sell order; an item may carry a notice and a deposit exemption.
 */
package server

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.WeakHashMap

/** What the server knows of items beyond their goods: the goods' tags (and the names users read of them), the assets' paint wear and grades. */
class InventoryState {
    /** By goods id: tag category ("type", "quality", "rarity"...) to the tag's internal name. */
    val goodsTags = LinkedHashMap<String, Map<String, String>>()

    /** By a tag's internal name: the name users read (its `localized_name`); a tag not named here shows its internal name. */
    val tagNames = linkedMapOf(
        "wearcategory0" to "Factory New", "wearcategory1" to "Minimal Wear", "wearcategory2" to "Field-Tested",
        "wearcategory3" to "Well-Worn", "wearcategory4" to "Battle-Scarred", "wearcategoryna" to "Not Painted",
        "normal" to "Normal", "strange" to "StatTrak\u2122", "unusual" to "\u2605", "unusual_strange" to "\u2605 StatTrak\u2122", "tournament" to "Souvenir",
        "common_weapon" to "Consumer Grade", "uncommon_weapon" to "Industrial Grade", "rare_weapon" to "Mil-Spec Grade",
        "mythical_weapon" to "Restricted", "legendary_weapon" to "Classified", "ancient_weapon" to "Covert",
        "csgo_type_rifle" to "Rifle", "csgo_type_sniperrifle" to "Sniper Rifle", "csgo_type_pistol" to "Pistol", "csgo_type_knife" to "Knife",
    )

    /** By asset id: its paint wear, as text. */
    val paintWear = LinkedHashMap<String, String>()

    /** By asset id: the notice its card shows (on the inventory and the fast supply pages). */
    val notices = LinkedHashMap<String, String>()

    /** By asset id: the label of an item exempt from the deposit. */
    val depositExempt = LinkedHashMap<String, String>()

    /** By asset id: its grade's name and colour (e.g. "Ruby" to "#E0115F"), heading the cards of its listing. */
    val grades = LinkedHashMap<String, Pair<String, String>>()
}

private val inventoryStates = WeakHashMap<ServerState, InventoryState>()

val ServerState.inventory: InventoryState
    get() = synchronized(inventoryStates) { inventoryStates.getOrPut(this) { InventoryState() } }

/** Puts an item of [goods] with [paintWear] into [owner]'s Steam inventory. */
fun ServerState.addSteamAsset(owner: ServerState.User, goods: ServerState.Goods, paintWear: String? = null): ServerState.SteamAsset =
    ServerState.SteamAsset(newId("A"), owner.id, goods.id).also { asset ->
        steamInventory[asset.assetId] = asset
        paintWear?.let { inventory.paintWear[asset.assetId] = it }
    }

object InventoryRoutes {

    fun installInventory(table: RouteTable) {
        // The user's items of a game (optionally those whose name holds `search`, and those carrying every sticker of
        // `tag_ids`: a tag id anywhere, or `slot_N_id` in slot N), newest first (or by market price), and what they are worth at the market.
        table.get("/api/market/steam_inventory", signedIn { call, state, user ->
            val game = call.param("game") ?: "csgo"
            val search = call.param("search")?.trim()?.lowercase()
            val stickers = call.param("tag_ids")?.split(',')?.filter { it.isNotEmpty() }.orEmpty()
            val items = state.steamInventory.values.filter { asset ->
                val goods = state.goods[asset.goodsId]
                asset.ownerId == user.id && goods?.game == game && (search.isNullOrEmpty() || goods.name.lowercase().contains(search)) &&
                    stickers.all { it in asset.stickers || it in asset.stickers.mapIndexed { slot, id -> "slot_${slot}_$id" } }
            }.reversed().sortedByPrice(call) { state.marketPrice(it.goodsId) }
            val goodsInfos = items.map { it.goodsId }.distinct().associateWith { GoodsTabsRoutes.goodsWithPrice(state, state.goods.getValue(it)) }
            // With fold=1, identical items (of one goods) come as one card that counts them; its fold detail lists them.
            val cards = if (call.param("fold") == "1") items.groupBy { it.goodsId }.values.toList() else items.map { listOf(it) }
            val total = items.mapNotNull { state.marketPrice(it.goodsId) }.fold(java.math.BigDecimal.ZERO, java.math.BigDecimal::add)
            Answers.ok(Shapes.page(cards, call.intParam("page_num", 1), call.intParam("page_size", 60), mapOf("goods_infos" to goodsInfos, "total_amount" to total.toPlainString())) { fold ->
                if (fold.size == 1) item(state, fold.single())
                else item(state, fold.first()) + mapOf("fold_unique_key" to fold.first().goodsId, "fold_asset_count" to fold.size, "fold_asset_tradable_count" to fold.size)
            })
        })
    }

    /** `market/model/GoodsTag` map of [goodsId]. */
    fun tags(state: ServerState, goodsId: String): Map<String, Any?> =
        state.inventory.goodsTags[goodsId].orEmpty().mapValues { (_, name) -> mapOf("internal_name" to name, "localized_name" to (state.inventory.tagNames[name] ?: name)) }

    /** The stickers on the item [assetId], slot by slot. */
    fun stickersOn(state: ServerState, assetId: String): List<TagRoutes.Tag> =
        state.steamInventory[assetId]?.stickers.orEmpty().mapNotNull { id -> TagRoutes.TAGS.firstOrNull { it.id == id } }

    /**
     * The sticker premium of the listing [order]: its price above the goods' lowest price on sale of an item without
     * stickers, as a share of its stickers' value; null without stickers or such an item.
     */
    fun stickerPremium(state: ServerState, order: ServerState.SellOrder): Double? {
        val value = stickersOn(state, order.assetId).sumOf { BigDecimal(it.price) }.takeIf { it.signum() > 0 } ?: return null
        val plain = state.onSale(order.goodsId).filter { stickersOn(state, it.assetId).isEmpty() }.minOfOrNull { BigDecimal(it.price) } ?: return null
        return (BigDecimal(order.price) - plain).divide(value, 4, RoundingMode.HALF_UP).toDouble()
    }

    /** `market/model/AssetExtraSticker` of [sticker], with its market value. */
    fun sticker(sticker: TagRoutes.Tag): Map<String, Any?> =
        linkedMapOf("name" to sticker.name, "img_url" to "https://cdn.example/tags/${sticker.id}.png", "type" to sticker.type, "value" to sticker.price)

    /** `market/model/Inventory`: an item that can be listed ("3"), or that is on sale (progress "1", with its sell order), with its market price. */
    fun item(state: ServerState, asset: ServerState.SteamAsset): Map<String, Any?> {
        val goods = state.goods.getValue(asset.goodsId)
        val appId = state.game(goods.game)?.appId
        val listing = state.sellOrders.values.firstOrNull { it.state == ServerState.STATE_ON_SALE &&
            (it.assetId == asset.assetId || ListingRoutes.packages(state)[it.id]?.contains(asset.assetId) == true) }
        val notice = state.inventory.notices[asset.assetId]
        val exempt = state.inventory.depositExempt[asset.assetId]
        return linkedMapOf(
            "appid" to appId,
            "game" to goods.game,
            "assetid" to asset.assetId,
            "classid" to goods.id,
            "contextid" to "2",
            "instanceid" to "0",
            "goods_id" to goods.id,
            "icon_url" to goods.iconUrl,
            "market_hash_name" to goods.marketHashName,
            "name" to goods.name,
            "sell_min_price" to state.marketPrice(goods.id)?.toPlainString(),
            "state" to "3",
            "progress" to if (listing == null) "0" else "1",
            "sell_order_id" to listing?.id,
            "sell_order_mode" to listing?.mode,
            "notice_text" to notice,
            "show_notice" to (notice != null),
            "show_fast_supply_notice" to (notice != null),
            "deposit_exempt" to (exempt != null),
            "fast_supply_deposit_exempt" to (exempt != null),
            "deposit_exempt_text" to exempt,
            // Sold in a package too where the owner's meta allows packages in the item's game.
            "allow_bundle_inventory" to ((state.userMeta[asset.ownerId]?.get("allow_bundle_inventory") as? Map<*, *>)?.get(goods.game) == true),
            "tags" to tags(state, goods.id),
            "asset_info" to linkedMapOf("assetid" to asset.assetId, "appid" to appId, "contextid" to "2",
                "goods_id" to goods.id, "classid" to goods.id, "instanceid" to "0",
                "paintwear" to state.inventory.paintWear[asset.assetId]),
        )
    }
}
