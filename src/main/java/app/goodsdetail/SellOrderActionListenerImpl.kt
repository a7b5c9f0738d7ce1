/*
 * Reacts to sell events from the buy contract for a goods detail holder. Starting or adding a sell
 * order is tracked and shows the bottom bar tint.
 */
package app.goodsdetail

import tracking.Analytics
import app.trade.contract.BuyContract

internal class SellOrderActionListenerImpl(private val holder: GoodsDetailViewHolder) : BuyContract {

    /**
     * Dismissal, completion and invalidation do nothing here.
     */
    override fun onSellDismissed() {
    }

    override fun onSellCompleted(sellOrderId: String, billOrderId: String) {
    }

    override fun onSellInvalidated() {
    }

    override fun onSellStarted() {
        Analytics.tracker.track(Analytics.Event.MARKET_GOODS_SELLING)
        holder.bottomBarController.showBottomBarTint()
    }

    override fun onSellOrderAdded(id: String) {
        Analytics.tracker.track(Analytics.Event.MARKET_GOODS_SELLING)
        holder.bottomBarController.showBottomBarTint()
    }

    /**
     * After a removal, the page loads the order again.
     */
    override fun onSellOrderRemoved(id: String) {
        // This is tracked with the same selling event as starting or adding.
        Analytics.tracker.track(Analytics.Event.MARKET_GOODS_SELLING)
        holder.reload()
    }
}
