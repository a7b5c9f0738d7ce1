/*
 * Binds one popup menu item view by applying a minimum width and then handing all the stored
 * order, button and callback state to the shared popup item binder.
 */
package com.netease.buff.order.history.ui

import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import com.netease.buff.core.BuffActivity
import com.netease.buff.market.model.BillOrder
import com.netease.buff.market.model.P2PTradePartnerSteamInfoDisplay
import com.netease.ps.sly.candy.view.ProgressButton
import app.trade.contract.BuyContract
import app.listing.router.OrderDetailNavigator

/**
 * Holds everything the shared binder needs, so the same instance can be invoked for each menu item
 * row.
 */
internal class BidListItemBinder(val minWidth: Int, val activity: BuffActivity, val button: ProgressButton, val contract: BuyContract, val order: BillOrder, val action: OrderDetailNavigator.Mode, val onDone: () -> Unit, val infoProvider: () -> P2PTradePartnerSteamInfoDisplay?) : (View, OrderHistoryDetailUIUtils.PopupMenuItem, PopupWindow) -> Unit {

    /**
     * The view is cast to TextView, so any other view type throws ClassCastException before
     * binding.
     */
    override fun invoke(view: View, datum: OrderHistoryDetailUIUtils.PopupMenuItem, window: PopupWindow) {
        (view as TextView).minimumWidth = minWidth
        OrderHistoryDetailUIUtils.bindPopupMenuItem(view, datum, window, activity, button, contract, order, action, onDone, infoProvider)
    }
}
