/*
 * Orders sell orders by ascending price, and a missing price counts as 0.0, so it compares equal
 * to a zero price.
 */
package com.netease.buff.market.activity.market.batchBuy

import com.netease.buff.market.model.SellOrder
import util.orDefault

internal class SellOrderPriceComparator : Comparator<SellOrder> {
    override fun compare(o1: SellOrder, o2: SellOrder): Int {
        return compareValues(o1.price.orDefault(0.0), o2.price.orDefault(0.0))
    }
}
