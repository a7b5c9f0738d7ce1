/*
 * Opens a bargain chat for a sell order. It first fills in the order's goods from the given goods
 * when they are missing, so the chat starts with them set.
 */
package app.goodsdetail

import app.listing.router.BargainRouter
import com.netease.buff.market.model.Goods
import com.netease.buff.market.model.SellOrder

internal class SubmitSellOrderAction(
    private val order: SellOrder,
    private val goods: Goods,
    private val holder: GoodsDetailViewHolder,
) : () -> Unit {
    override fun invoke() {
        if (order.goods == null) {
            order.goods = goods
        }
        BargainRouter.startBargainChat(holder.activity, gameId = order.game, sellOrderId = order.id, goodsId = order.goodsId, initSellOrder = order)
    }
}
