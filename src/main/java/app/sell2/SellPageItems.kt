package app.sell2

import com.netease.buff.market.model.AssetInfo
import com.netease.buff.market.model.Goods
import com.netease.buff.market.model.SellOrder

/** The goods of an item on the sell page, with its id. */
data class SellGoodsInfo(val goodsId: String, val goods: Goods)

/** One asset on the sell page: its goods, the asset and the sell order it is listed in, if any. */
data class SellAsset(val goodsInfo: SellGoodsInfo, val assetInfo: AssetInfo, val sellOrder: SellOrder? = null)

/** An item of the user's inventory on the sell page. */
data class InventoryItem(val inventory: SellAsset)
