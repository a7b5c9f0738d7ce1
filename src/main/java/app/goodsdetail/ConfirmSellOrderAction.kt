package app.goodsdetail

import app.listing.router.BargainRouter
import com.netease.buff.market.model.Goods
import com.netease.buff.market.model.SellOrder

/**
 * Starts bargain creation for a sell order, passing the goods icon and name.
 */
internal class ConfirmSellOrderAction(
    private val order: SellOrder,
    private val goods: Goods,
    private val holder: GoodsDetailViewHolder,
    private val goodsIcon: String,
    private val goodsName: String,
) : () -> Unit {
    override fun invoke() {
        // Fills in goods only when missing, so goods the order already has are kept.
        if (order.goods == null) {
            order.goods = goods
        }
        BargainRouter.startBargainCreation(holder.activity, sellOrder = order, goodsIcon = goodsIcon, goodsName = goodsName)
    }
}
