package tradeflow

import billorder.OrderGroup
import billorder.OrderGroupSource
import com.netease.buff.core.BuffActivity
import trades.TradesManager

/**
 * Hands out the [PayRequestListener] of the trades drawer: it marks each group the action
 * succeeded for as processed in [TradesManager], which dims its button.
 */
object TradeListenerRegistry {

    fun get(): TradeListenerRegistry = this

    /** The listener for an action started from [activity]. */
    @Suppress("UNUSED_PARAMETER")
    fun listenerFor(activity: BuffActivity): PayRequestListener = DrawerListener

    private object DrawerListener : PayRequestListener {

        override fun onCompleted(id: String) {}

        override fun findTradeData(id: String): OrderGroupSource =
            TradesManager.orderGroups().filterIsInstance<OrderGroup.Data>().first { it.id == id }.data

        override fun onSuccess(id: String) {
            TradesManager.processedTrades()[id] = Unit
        }
    }
}
