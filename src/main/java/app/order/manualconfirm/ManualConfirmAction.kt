/*
 * Defines a closed set of manual-confirm actions, each holding the order data needed to act on it;
 * because the interface is sealed, an exhaustive when must cover all five classes.
 */
package app.order.manualconfirm

import app.listing.router.OrderDetailNavigator
import com.netease.buff.market.model.BillOrder
import com.netease.buff.market.model.manualConfirm.OrderDetailDisputeInfo
import com.netease.buff.market.model.manualConfirm.OrderDetailManualFlow
import com.netease.buff.market.model.manualConfirm.OrderDetailOperation
import com.netease.buff.market.model.manualConfirm.OrderDetailSteamQuickInfo

sealed interface ManualConfirmAction {
    class SteamQuickAction(val steamQuickInfo: OrderDetailSteamQuickInfo, val billOrder: BillOrder) : ManualConfirmAction
    class OperationAction(val operation: OrderDetailOperation, val billOrder: BillOrder) : ManualConfirmAction
    /**
     * Only the dispute action carries a navigator Mode in addition to its bill order.
     */
    class DisputeAction(val disputeInfo: OrderDetailDisputeInfo, val billOrder: BillOrder, val mode: OrderDetailNavigator.Mode) : ManualConfirmAction
    class BillOrderAction(val billOrder: BillOrder): ManualConfirmAction
    /**
     * This is the one case without a BillOrder, and it holds the full flow list instead.
     */
    class OrderFlowsAction(val orderFlows: List<OrderDetailManualFlow>) : ManualConfirmAction
}
