/*
 * Shows the payment choice dialog for an order and then closes the popup menu.
 */
package com.netease.buff.order.history.ui

import android.widget.PopupWindow
import com.netease.buff.core.BuffActivity
import com.netease.buff.market.model.BillOrder
import resources.StringIds
import ui.dialog.DialogBuilderHelper

internal class PayDialogAction(val activity: BuffActivity, val isSell: Boolean, val window: PopupWindow, val order: BillOrder, val onDone: () -> Unit) : () -> Unit {

    override fun invoke() {
        // isSell picks both the message and the positive button label. The negative button has no
        // listener. Because the dialog cannot be cancelled, the user has to press one of the two
        // buttons.
        DialogBuilderHelper.builder(activity).setMessage(if (isSell) StringIds.confirm_sell_order_tips else StringIds.we_must_pay_tips).setPositiveButton(if (isSell) StringIds.stable_sale else StringIds.quick_pay, PayConfirmListener(order, activity, onDone)).setNegativeButton(StringIds.buy_slowly, null).setCancelable(false).show()
        // The popup is dismissed after the dialog is shown.
        window.dismiss()
    }
}
