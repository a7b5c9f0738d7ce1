package app.sell2

import com.netease.buff.market.model.AssetInfo
import com.netease.buff.market.model.Goods
import com.netease.buff.market.model.SellOrder
import app.game.GameConfig
import app.paging.UniqueIdProvider
import com.netease.buff.core.model.config.Game
import remark.RemarkManager

/** The goods of an item on the sell page, with its id. */
data class SellGoodsInfo(val goodsId: String, val goods: Goods)

/** One asset on the sell page: its goods, the asset and the sell order it is listed in, if any. */
data class SellAsset(val goodsInfo: SellGoodsInfo, val assetInfo: AssetInfo, val sellOrder: SellOrder? = null) {
    val info: AssetInfo get() = assetInfo

    val goods: Goods get() = goodsInfo.goods

    val contextId: String get() = assetInfo.contextId
}

/**
 * An item of the user's inventory on the sell page. On the fast-supply confirm page a row may
 * stand for a stack of items with the same [name] ([stackCount] of them). [price] is the price
 * the item goes for, 0.0 when unknown (or, on a stack, when its items differ); [isLocked] tells
 * the item can't be sold now (the preview found it locked or unsellable).
 */
data class InventoryItem(
    val inventory: SellAsset,
    var price: Double = 0.0,
    var isLocked: Boolean = false,
) : UniqueIdProvider {

    /** The goods' name; items of one name make one stack. */
    var name: String = inventory.goodsInfo.goods.name

    /** How many items the row stands for: 1 for a single item. */
    var stackCount: Int = 1

    /** The item's note (its remark); null on a stack whose items differ. */
    var description: String? = RemarkManager.getRemark(inventory.assetInfo.assetId)

    val goodsId: String get() = inventory.goodsInfo.goodsId

    /** The asset the item stands for. */
    val asset: SellAsset get() = inventory

    override val uniqueId: String get() = inventory.assetInfo.assetId

    /** The key rows of one stack share. */
    fun getStackKey(): String = name

    /** Whether the row stands for more than one item. */
    fun isStacked(): Boolean = stackCount > 1

    /** Reads the item's note again. */
    fun refresh() {
        description = RemarkManager.getRemark(inventory.assetInfo.assetId)
    }

    /** The item as the package-selling screen sums it up: its game, [price] and [marketPrice]. */
    val raw: InventoryItem get() = this

    /** The game of the item's asset. */
    fun getApp(): Game = GameConfig.findGameByAppId(inventory.assetInfo.appId)

    /** The lowest price of the item's goods on the market, when known. */
    val marketPrice: Double? get() = inventory.goods.sellMinPrice?.toDoubleOrNull()

    /** Whether the row stands for no asset. */
    fun isEmpty(): Boolean = inventory.assetInfo.assetId.isBlank()
}
