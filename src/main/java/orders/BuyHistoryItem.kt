package orders

import com.netease.buff.market.model.BillOrder
import com.netease.buff.market.network.response.OrderHistoryResponse

/**
 * A row of the purchase history: the bought [order], with the [batchOrderInfo] of the batch
 * purchase it heads (null for a single order). A [isDimmed] row stands for an order of no more
 * interest; a batch row is [isExpanded] while its orders show below it.
 */
class BuyHistoryItem(
    val order: BillOrder,
    val batchOrderInfo: OrderHistoryResponse.BatchOrderInfo? = null,
    val isDimmed: Boolean = false,
    var isExpanded: Boolean = false
)
