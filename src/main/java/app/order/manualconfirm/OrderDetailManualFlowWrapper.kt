/*
 * Wraps an optional manual flow entry with expand and shrink flags, which default to not expanded
 * and shrunk.
 */
package app.order.manualconfirm

import com.netease.buff.market.model.manualConfirm.OrderDetailManualFlow

/**
 * @description data wrapper for [com.netease.buff.market.model.manualConfirm.OrderDetailManualFlow]
 */
data class OrderDetailManualFlowWrapper(
    val flowItem: OrderDetailManualFlow?,
    val isExpandItem: Boolean = false,
    val isShrinkItem: Boolean = true
) {

    companion object {
        /**
         * Because it is declared in the companion, callers import it or use it within the class,
         * and both flags keep their defaults.
         */
        fun OrderDetailManualFlow.wrap() = OrderDetailManualFlowWrapper(this)
    }
}
