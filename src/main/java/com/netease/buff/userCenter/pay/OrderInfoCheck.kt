/*
 * Decides from the order-info response whether to pay at once or ask first. Only the first order
 * in the list is checked. With no orders, or with a first order not in state PAYING, payOf runs
 * directly. Otherwise a dialog that cannot be cancelled offers ConfirmRetryClick, which calls
 * payOf, and ButtonResetClick, which only stops the button's progress.
 */
package com.netease.buff.userCenter.pay

import com.netease.buff.userCenter.network.response.SplitPayOrderInfoResponse
import com.netease.ps.sly.candy.view.ProgressButton
import ui.dialog.DialogBuilderHelper as DialogFactory
import res.StringRes

class OrderInfoCheck(
    private val activity: SplitPayActivity,
    private val id: String,
    private val type: String,
    private val button: ProgressButton
) : (SplitPayOrderInfoResponse) -> Unit {
    override fun invoke(response: SplitPayOrderInfoResponse) {
        val orders = response.data.orders
        if (orders.isEmpty()) {
            SplitPayActivity.payOf(activity, id, type)
        } else {
            val order = orders[0]
            // An order still being paid: ask before starting another payment
            if (order.state == "PAYING") {
                // True only when both id and type match the paying order, so the same id with a
                // different type counts as another order.
                val isCurrentOrder = ((id == order.id) && (type == order.type))
                val dialog = DialogFactory
                    .builder(activity)
                    .setMessage(if (isCurrentOrder) StringRes.currentOrderPaying else StringRes.otherOrderPaying)
                    .setPositiveButton(StringRes.confirm, ConfirmRetryClick(activity, id, type))
                    .setNegativeButton(StringRes.cancel, ButtonResetClick(button))
                    .setCancelable(false)
                dialog.show()
            } else {
                SplitPayActivity.payOf(activity, id, type)
            }
        }
    }
}
