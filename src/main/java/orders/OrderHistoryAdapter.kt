package orders

import android.view.View
import app.listing.router.OrderDetailNavigator
import com.netease.buff.core.BuffActivity
import com.netease.buff.market.model.BillOrder
import com.netease.buff.market.model.P2PTradePartnerSteamInfoDisplay
import com.netease.buff.order.history.ui.OrderHistoryActions
import com.netease.ps.sly.candy.view.ProgressButton
import listener.OrderActionListener

/**
 * The "more" menu of an order page outside the common detail page (the manual-confirmation
 * page): its entries and their binding (see [OrderHistoryActions.bindMoreActions]).
 */
object OrderHistoryAdapter {

    /** The entries the manual-confirmation page offers. */
    enum class ManualConfirmItem(internal val action: OrderHistoryActions.MenuAction) {
        HELP(OrderHistoryActions.MenuAction.HELP),
        FEEDBACK(OrderHistoryActions.MenuAction.FEEDBACK),
        TRADE_OFFER(OrderHistoryActions.MenuAction.TRADE_OFFER)
    }

    fun bindMoreButton(
        activity: BuffActivity, moreButton: View, items: List<ManualConfirmItem>, reload: () -> Unit,
        actionButton: ProgressButton?, listener: OrderActionListener?, order: BillOrder, mode: OrderDetailNavigator.Mode,
        partnerInfo: () -> P2PTradePartnerSteamInfoDisplay?
    ) {
        OrderHistoryActions.bindMoreActions(activity, moreButton, items.map { it.action }, reload, actionButton, listener, order, mode) {
            partnerInfo() ?: P2PTradePartnerSteamInfoDisplay()
        }
    }
}
