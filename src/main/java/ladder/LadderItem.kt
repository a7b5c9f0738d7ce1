package ladder

import app.discovery.model.GoodsPreviewItem
import com.netease.buff.market.model.Goods
import com.netease.buff.market.model.SellOrder
import selling.LocalSellingType

/** Builds the slot a picked goods or sell order takes in a picker's row of picked items. */
object LadderItem {

    /** A picked goods: its id, name, icon and rarity colour. */
    fun from(goods: Goods): GoodsPreviewItem =
        GoodsPreviewItem(goods.id, goods.game, goods.name, goods.iconUrl, LocalSellingType.SELL, goods.displayColor)

    /** A picked sell order: keyed by the order's id, marked as an auction when it is one. */
    fun fromSellOrder(order: SellOrder): GoodsPreviewItem =
        GoodsPreviewItem(order.uniqueId, order.game, order.goods?.name ?: "", order.goods?.iconUrl ?: "", order.sellingType ?: LocalSellingType.SELL, order.colorBarColor)
}
