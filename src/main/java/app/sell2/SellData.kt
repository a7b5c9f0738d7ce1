package app.sell2

import app.game.GameConfig

/**
 * What the package-selling screen sells ([app.selling.PackageSellingItem.fromResponse]): the items
 * of game [appid], and for a price change ([changePrice]) the package sell order [sellOrderId] with
 * its price now.
 */
class SellData(
    val appid: String,
    val changePrice: Boolean,
    val originSellOrderPrice: String?,
    val items: List<InventoryItem>,
    val sellOrderId: String?,
) {
    companion object {
        /** The selling screen's [data] (see ListingCreationRouter.sellingData) as one package. */
        fun from(data: SellingData): SellData {
            val order = data.items.firstOrNull()?.goodsInfo?.sellOrder
            val items = data.items.map {
                val goods = it.goodsInfo.goods
                InventoryItem(SellAsset(SellGoodsInfo(goods.id, goods.goods), it.goodsInfo.asset, it.goodsInfo.sellOrder), price = it.price?.toDoubleOrNull() ?: 0.0)
            }
            return SellData(GameConfig.findAppIdByGameId(data.game) ?: data.game, data.isChangePrice, order?.price?.takeIf { data.isChangePrice },
                items, order?.id)
        }
    }
}
