/*
 * Runs the action chosen from an order's popup menu. It first closes the popup, then branches on
 * the mode. Buy and rent-in orders may be retracted only when their cancel countdown allows it.
 * Sell and rent-out orders go to a shared confirm dialog with the matching order type.
 */
package com.netease.buff.order.history.ui

import android.widget.PopupWindow
import com.netease.buff.core.BuffActivity
import com.netease.buff.market.model.BillOrder
import com.netease.buff.market.model.BuyOrder
import order.OrderType
import app.listing.router.OrderDetailNavigator
import resources.StringIds
import ui.dialog.DialogBuilderHelper
import com.netease.buff.order.history.ui.ConfirmRetractAction.RentConfirmDialogClick
import com.netease.buff.order.history.ui.ConfirmRetractAction.SellConfirmDialogClick
import ui.dialog.HighlightTextFormatter
import kotlin.math.max

/**
 * The window is the popup menu that triggered the action. onDone is passed on to whichever confirm
 * step runs.
 */
internal class OrderActionCallback(
    private val window: PopupWindow,
    private val action: OrderDetailNavigator.Mode,
    private val order: BillOrder,
    private val activity: BuffActivity,
    private val onDone: () -> Unit
) : () -> Unit {

    override fun invoke() {
        // The popup is dismissed for every mode, including modes that do nothing else.
        window.dismiss()
        when (action) {
            OrderDetailNavigator.Mode.BUY -> {
                val countdown = order.cancelCountdownMillis
                // Retractable buy orders go straight to a confirm dialog, and the countdown is not
                // checked.
                if (order.isRetractable) {
                    // Auction orders and other non-cash orders get the same buy-order message;
                    // only cash orders get a different one.
                    val messageId = when {
                        order.isAuction -> StringIds.cancel_buy_confirm_buy_order
                        order.isCashOrder -> StringIds.cancel_buy_confirm_cash_order
                        else -> StringIds.cancel_buy_confirm_buy_order
                    }
                    OrderHistoryDetailUIUtils.showConfirmDialog(
                        activity,
                        onConfirm = ConfirmRetractAction(order, activity, onDone),
                        message = activity.getString(messageId)
                    )
                } else {
                    // A null countdown shows the load-failed toast. A positive countdown shows the
                    // wait toast, and zero or less offers the confirm dialog. For example, 30000
                    // ms becomes 60000 through max, while 90000 ms is used as it is.
                    when {
                        countdown != null -> if (countdown > 0L) {
                            // Remaining wait is shown in seconds, at least one minute
                            activity.toastLong(BuyOrder.getString(StringIds.sell_to_buy_order_failed_message, HighlightTextFormatter.formatDuration(max(countdown, 60000L))))
                        } else {
                            // The negative button has no listener, so it only closes the dialog.
                            // The dialog can also be cancelled by tapping outside it.
                            DialogBuilderHelper.builder(activity).setMessage(StringIds.sell_to_buy_order_confirm_message).setPositiveButton(StringIds.confirm, SellConfirmDialogClick(order, activity, onDone)).setNegativeButton(StringIds.cancel, null).setCancelable(true).show()
                        }
                        else -> activity.toastLong(BuyOrder.getString(StringIds.sell_to_buy_order_loadfailed_message))
                    }
                }
            }
            OrderDetailNavigator.Mode.SELL -> {
                val orderId = order.id
                val packageId = order.packageId
                // A sell order is confirmed with its id and package id under OrderType.SELL.
                OrderHistoryDetailUIUtils.showSellConfirmDialog(orderId, packageId, activity, OrderType.SELL, onDone)
            }
            // Uses the same countdown rules as a non-retractable buy order, but with the rent-in
            // message and the rent confirm click handler.
            OrderDetailNavigator.Mode.RENT_IN -> {
                val countdown = order.cancelCountdownMillis
                when {
                    countdown != null -> if (countdown > 0L) {
                        activity.toastLong(BuyOrder.getString(StringIds.sell_to_buy_order_failed_message, HighlightTextFormatter.formatDuration(max(countdown, 60000L))))
                    } else {
                        DialogBuilderHelper.builder(activity).setMessage(StringIds.rentin_confirm_message).setPositiveButton(StringIds.confirm, RentConfirmDialogClick(order, activity, onDone)).setNegativeButton(StringIds.cancel, null).setCancelable(true).show()
                    }
                    else -> activity.toastLong(BuyOrder.getString(StringIds.sell_to_buy_order_loadfailed_message))
                }
            }
            OrderDetailNavigator.Mode.RENT_OUT -> {
                val orderId = order.id
                val packageId = order.packageId
                // Rent-out reuses the sell confirm dialog but passes OrderType.RENT.
                OrderHistoryDetailUIUtils.showSellConfirmDialog(orderId, packageId, activity, OrderType.RENT, onDone)
            }
            else -> {
            }
        }
    }
}
