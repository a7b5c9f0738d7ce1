/*
 * Handles sell order events on the goods detail page. Removal, completion and list changes each
 * record a market goods selling page event. Removal refreshes the sell order list only in sell
 * order mode, while the other two reload the whole page. The remaining events do nothing.
 */
package app.goodsdetail

import sellorder.SellOrderListener
import tracking.Tracker

internal class SellOrderEventListener(private val holder: GoodsDetailViewHolder) : SellOrderListener {

    override fun onSellOrderRemoved(id: String) {
        Tracker.track(Tracker.Page.MARKET_GOODS_SELLING)
        if (holder.item.isSellOrderMode) {
            holder.binding.sellOrders.list.refresh()
        }
    }

    override fun onBillOrderCreated(sellOrderId: String, billOrderId: String) {

    }

    override fun onSellOrderCompleted(id: String) {
        Tracker.track(Tracker.Page.MARKET_GOODS_SELLING)
        holder.pageLoader.reload()
    }

    override fun onListChanged() {
        Tracker.track(Tracker.Page.MARKET_GOODS_SELLING)
        holder.pageLoader.reload()
    }

    override fun onLoading() {

    }

    override fun onCancelled() {

    }
}
