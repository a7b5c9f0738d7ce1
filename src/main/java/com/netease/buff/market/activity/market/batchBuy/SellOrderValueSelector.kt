/*
 * Function object that maps an order mode to its value text.
 */
package com.netease.buff.market.activity.market.batchBuy

import order.OrderMode

internal object SellOrderValueSelector : (OrderMode) -> CharSequence {
    override fun invoke(order: OrderMode): CharSequence = order.value
}
