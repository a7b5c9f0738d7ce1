package orders

import com.netease.buff.market.model.BillOrder

/**
 * A row of the purchase history: one bill order, or a batch purchase whose bill orders
 * ([children]) are loaded when the batch is opened.
 */
class OrderHistoryItem(val billOrder: BillOrder) {

    /** The bill orders of the batch, once loaded; empty before. */
    var children: List<BillOrder> = emptyList()
}
