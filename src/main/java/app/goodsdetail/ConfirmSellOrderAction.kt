package app.goodsdetail

import app.listing.router.BargainRouter
import com.netease.buff.market.model.Goods
import com.netease.buff.market.model.SellOrder

/**
 * Starts bargain creation for a sell order, passing the context name and id.
 */
internal class ConfirmSellOrderAction(
    private val order: SellOrder,
    private val goods: Goods,
    private val holder: GoodsDetailViewHolder,
    private val contextName: String,
    private val contextId: String,
) : () -> Unit {
    override fun invoke() {
        // Fills in goods only when missing, so goods the order already has are kept.
        if (order.goods == null) {
            order.goods = goods
        }
        BargainRouter.startBargainCreation(holder.activity, sellOrder = order, contextName = contextName, contextId = contextId)
    }
}
