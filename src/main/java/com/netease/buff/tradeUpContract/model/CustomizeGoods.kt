package com.netease.buff.tradeUpContract.model

import android.graphics.Color
import com.netease.buff.market.model.AssetInfo
import com.netease.buff.market.model.Goods
import com.netease.buff.market.model.GoodsTag
import com.netease.buff.market.model.Inventory
import com.netease.buff.market.model.MarketGoods
import com.squareup.moshi.Json

/**
 * One goods entry of a trade-up contract (an ingredient or an outcome). [id] names the entry (the
 * asset id where the goods come from an asset); [float] is the wear value the contract counts
 * with, null in [TradeUpContractFloatMode.NO_FLOAT] contracts. A [isPlaceholder] entry stands for
 * the free slots of an unfinished contract, an [isUnknown] outcome for the outcome still to be
 * picked. [assetId] is the asset the server knows the entry by, [realAssetId] and [realFloat] the
 * asset and wear the user's contract counts with; [dbCost] is the cost saved with the entry
 * ([isBeforeTax]: before the market's fee), [submit] whether a picked outcome was confirmed.
 */
data class CustomizeGoods(
    @Json(name = "id") val id: String,
    @Json(name = "goods_id") val goodsId: String,
    @Json(name = "name") val name: String,
    @Json(name = "icon_url") var iconUrl: String? = null,
    @Json(name = "tags") var tags: Map<String, GoodsTag> = emptyMap(),
    @Json(name = "asset_info") val assetInfo: AssetInfo? = null,
    @Json(name = "float") val float: String? = null,
    @Json(name = "style_id") val styleId: String? = null,
    @Json(name = "price") var price: String? = null,
    @Json(name = "item_set_name") var itemSetName: String? = null,
    @Json(name = "rarity") var rarity: String? = null,
    @Json(name = "wear_range") var wearRange: List<String>? = null,
    @Json(name = "is_invalid") val isInvalid: Boolean = false,
    @Json(name = "is_modified") val isModified: Boolean = false,
    @Json(name = "is_placeholder") @get:JvmName("getIsPlaceholder") val isPlaceholder: Boolean = false,
    @Json(name = "assetid") val assetId: String? = null,
    @Json(name = "base_id") val baseId: String? = null,
    @Json(name = "real_assetid") val realAssetId: String? = null,
    @Json(name = "real_float") val realFloat: String? = null,
    @Json(name = "db_cost") val dbCost: String? = null,
    @Json(name = "is_before_tax") val isBeforeTax: Boolean = false,
    @Json(name = "submit") val submit: Boolean = false,
    @Json(name = "is_unknown") val isUnknown: Boolean = false
) {
    /** The key of the entry among the user's own goods. */
    val uniqueId: String
        get() = id

    /** Same as [isPlaceholder]. */
    fun isPlaceholder(): Boolean = isPlaceholder

    /** The key the contract knows the entry by ([bramedor.contract.BrameDorContractState.isSelected]). */
    fun selectionKey(): String = id

    fun name(): String = name

    fun iconUrl(): String? = iconUrl

    fun assetInfo(): AssetInfo? = assetInfo

    fun tags(): Map<String, GoodsTag> = tags

    /** The card's labels of the goods' [tags] (CS2 goods). */
    fun tagInfo(): List<Pair<String, Int>> = GoodsTag.getCardTags("csgo", tags)

    /** The labels after the goods' own: the wear value the contract counts with, when there is one. */
    fun secondaryTags(): List<Pair<String, Int>> = listOfNotNull(float?.let { it to Color.GRAY })

    /** The wear value the contract counts with ([float]). */
    val floatValue: String?
        get() = float

    /** What the entry costs (or brings in, for an outcome): the saved cost, else the goods' price. */
    val cost: Double?
        get() = dbCost?.toDoubleOrNull() ?: price?.toDoubleOrNull()

    /**
     * Order inside a contract section: dearer goods first (sorted descending), goods without a
     * price last.
     */
    val sortKey: Double
        get() = price?.toDoubleOrNull() ?: 0.0

    companion object {
        /** The entry shown in the free slots of a contract. */
        fun createPlaceholder(): CustomizeGoods =
            CustomizeGoods(id = "", goodsId = "", name = "", isPlaceholder = true)

        /** The outcome entry that stands for the outcome the user is still to pick. */
        fun createUnknown(): CustomizeGoods = CustomizeGoods(id = "", goodsId = "", name = "", isUnknown = true)

        /** An entry for an asset of the user's inventory, with the asset's wear value. */
        fun fromInventory(inventory: Inventory): CustomizeGoods = CustomizeGoods(
            id = inventory.assetId,
            goodsId = inventory.goodsId ?: "",
            name = inventory.name,
            iconUrl = inventory.iconUrl,
            tags = inventory.tags,
            assetInfo = inventory.originalAssetInfo,
            float = inventory.originalAssetInfo?.paintWear,
            assetId = inventory.assetId
        )

        /**
         * An entry for a listed asset of [goods]; its wear value [paintWear] counts only in
         * [TradeUpContractFloatMode.FLOAT] contracts.
         */
        fun fromGoods(goods: Goods, assetId: String, floatMode: TradeUpContractFloatMode, paintWear: String?): CustomizeGoods =
            CustomizeGoods(
                id = assetId,
                goodsId = goods.id,
                name = goods.name,
                iconUrl = goods.iconUrl,
                tags = goods.tags,
                float = if (floatMode == TradeUpContractFloatMode.FLOAT) paintWear else null,
                assetId = assetId
            )

        /** An entry for a listed asset of the market goods [goods] (a sell order of the goods page). */
        fun fromGoods(goods: MarketGoods, assetId: String, floatMode: TradeUpContractFloatMode, paintWear: String?): CustomizeGoods =
            CustomizeGoods(
                id = assetId,
                goodsId = goods.id,
                name = goods.name,
                iconUrl = goods.goodsInfo.iconUrl,
                tags = goods.goodsInfo.info.tags,
                price = goods.sellMinPrice,
                float = if (floatMode == TradeUpContractFloatMode.FLOAT) paintWear else null,
                assetId = assetId
            )

        /** An entry for an ingredient (or outcome) of a saved contract. */
        fun fromIngredient(ingredient: Ingredient, floatMode: TradeUpContractFloatMode): CustomizeGoods = CustomizeGoods(
            id = ingredient.assetId ?: ingredient.goodsId,
            goodsId = ingredient.goodsId,
            name = ingredient.name ?: "",
            styleId = ingredient.styleId,
            float = if (floatMode == TradeUpContractFloatMode.FLOAT) ingredient.floatValue else null,
            assetId = ingredient.assetId
        )
    }
}
