package com.netease.buff.market.model

import com.squareup.moshi.Json
import cw.Validator

/**
 * 商品（一种饰品）的基本信息，订单、库存等列表通过 goods_infos 关联到它
 *
 * @property buyMaxPrice 最高求购价
 * @property sellMinPrice 最低在售价
 * @property quickPrice 竞价商品的最低在售价
 * @property keyChainColorImg 挂件的颜色图
 */
data class Goods(
    @Json(name = "appid") val appId: String,
    @Json(name = "game") val game: String,
    @Json(name = "id") val id: String,
    @Json(name = "icon_url") val iconUrl: String,
    @Json(name = "market_hash_name") val marketHashName: String,
    @Json(name = "name") val name: String,
    @Json(name = "original_icon_url") val originalIconUrl: String? = null,
    @Json(name = "tags") val tags: Map<String, GoodsTag> = emptyMap(),
    @Json(name = "buy_max_price") val buyMaxPrice: String? = null,
    @Json(name = "sell_min_price") val sellMinPrice: String? = null,
    @Json(name = "quick_price") val quickPrice: String? = null,
    @Json(name = "is_charm") val isCharm: Boolean? = null,
    @Json(name = "keychain_color_img") val keyChainColorImg: String? = null,
    /** Whether the goods is a gift: its orders are priced in [SellOrder.giftPrice]. */
    @Json(name = "is_gift") val isGift: Boolean = false,
    /** Whether the goods' cards are drawn highlighted. */
    @Json(name = "is_highlighted") val isHighlighted: Boolean = false,
    /** Whether the goods is off the market: its cards are drawn faded. */
    @Json(name = "is_off_shelf") val isOffShelf: Boolean = false,
    /** The stickers on the listed item the goods stand for (a listing's goods), or null. */
    @Json(name = "stickers") val stickers: List<AssetExtraSticker>? = null,
    /** The gems on the listed item the goods stand for (a listing's goods), or null. */
    @Json(name = "gems") val gems: List<AssetExtraGem>? = null
) {
    /** The colour of the goods' name: its rarity's colour (ARGB), null without one. */
    val nameColor: Long?
        get() = tags["rarity"]?.let { com.netease.buff.core.WearColorProvider.rarityColors()[it.name] }?.toLong()

    /** How the tags of this game's goods are coloured. */
    val tagColorMode: com.netease.buff.market.view.goodsList.TagColorMode
        get() = com.netease.buff.market.view.goodsList.TagColorMode.fromGame(game)

    /** Whether the goods is sold by quantity (several identical items to one order). */
    @Json(name = "is_countable")
    var isCountable: Boolean = false

    /** Same as [tags]. */
    val tagInfo: Map<String, GoodsTag> get() = tags

    /** Same as [tags]: the goods' info tags that rows show. */
    val goodsInfo: Map<String, GoodsTag> get() = tags

    /** The goods' exterior (its wear class, e.g. "Field-Tested"); null without one. */
    val condition: String? get() = tags["exterior"]?.displayName?.takeIf { it.isNotBlank() }

    /** Whether the goods is a StatTrak item (its quality counts kills). */
    val isStattrak: Boolean get() = tags["quality"]?.name.let { it == "strange" || it == "unusual_strange" }

    /** Whether the goods' rows mark its icon with the order's count: goods sold by quantity ([isCountable]). */
    fun hasCustomIcon(): Boolean = isCountable

    /** The colour of the goods' rarity, as [displayColor]. */
    val rarityColor: Int? get() = displayColor

    /** The colour of the goods' quality; null without a quality tag or a known colour. */
    val qualityColor: Int?
        get() = tags["quality"]?.let { com.netease.buff.core.WearColorProvider.qualityColors()[it.name] }

    /** 稀有度的颜色，列表里的色条用它；没有稀有度标签或颜色未知时为 null */
    val displayColor: Int?
        get() = tags["rarity"]?.let { com.netease.buff.core.WearColorProvider.rarityColors()[it.name] }

    fun isValid(): Boolean = Validator.checkString("appid", appId)
        && Validator.checkString("game", game)
        && Validator.checkString("id", id)
        && Validator.checkString("name", name)

    companion object {
        /** The goods of an inventory item: the goods bound to it, else one built from its own fields. */
        fun fromInventory(inventory: Inventory): Goods = inventory.goods ?: Goods(
            appId = inventory.appId,
            game = inventory.game,
            id = inventory.goodsId ?: "",
            iconUrl = inventory.iconUrl,
            marketHashName = inventory.marketHashName,
            name = inventory.name,
            tags = inventory.tags
        )
    }
}
