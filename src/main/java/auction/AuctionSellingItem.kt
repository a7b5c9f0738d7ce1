package auction

import com.netease.buff.market.model.AssetInfo
import com.netease.buff.market.model.MarketGoods
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.model.sell.AuctionPreviewInfo
import com.netease.buff.market.model.sell.SellPreviewInfo
import app.sell2.SellingItem

/**
 * One item put up for auction on the auction listing page: its goods and asset ([sellInfo]), the
 * preview the server made of it ([previewInfo], whose [auctionPreviewInfo] holds the auction
 * terms) and, on a stacked row, how many items of one [sortKey] the row stands for.
 */
class AuctionSellingItem(
    val sellInfo: SellInfo,
    val previewInfo: SellPreviewInfo?,
    val sellOrder: SellOrder?,
    val steamId: String?,
) {

    /** The goods and the asset of the item. */
    data class SellInfo(val goods: MarketGoods, val assetInfo: AssetInfo)

    /** The goods id: items of one goods share it. */
    val id: String get() = sellInfo.goods.id

    /** Rows of one key stack together. */
    var sortKey: String = ""

    /** How many items the row stands for: 1 for a single item. */
    var stackCount: Int = 1

    /** Whether the row stands for more than one item. */
    val isStacked: Boolean get() = stackCount > 1

    /** The lowest starting price the server allows; 0.0 on a stack whose items differ. */
    var minPrice: Double = 0.0

    /** The item's tags (their names); null on a stack whose items differ. */
    var tagKey: String? = null

    /** How many items the row stands for (see [stackCount]). */
    val count: Int get() = stackCount

    /** Whether the row stands for a stack of items of one goods, put up for auction together. */
    val isSellForAuction: Boolean get() = isStacked

    /** An auction item is never a rent order. */
    fun isRentOrder(): Boolean = false

    /** The auction terms of the preview; null when the preview has none. */
    val auctionPreviewInfo: AuctionPreviewInfo? get() = previewInfo?.auctionPreviewInfo

    val uniqueId: String get() = sellInfo.assetInfo.assetId

    /** Sets the stacking fields from the goods and the preview. */
    fun prepare() {
        sortKey = sellInfo.goods.id
        minPrice = auctionPreviewInfo?.minPrice ?: 0.0
        tagKey = sellInfo.goods.goodsInfo.info.tags.values.joinToString(",") { it.name }
    }

    /** A row of its own with this row's item and stacking fields. */
    fun copy(): AuctionSellingItem = AuctionSellingItem(sellInfo, previewInfo, sellOrder, steamId).also {
        it.sortKey = sortKey
        it.stackCount = stackCount
        it.minPrice = minPrice
        it.tagKey = tagKey
    }

    companion object {
        /** The auction item of [item] of the selling screen's data. */
        fun from(item: SellingItem): AuctionSellingItem {
            val goods = item.goodsInfo
            return AuctionSellingItem(SellInfo(goods.goods, goods.asset), goods.previewInfo, goods.sellOrder, goods.steamId)
        }
    }
}
