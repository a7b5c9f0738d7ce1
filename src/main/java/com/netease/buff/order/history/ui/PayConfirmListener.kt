/*
 * Payment dialog button listener that ignores the dialog and button index and opens the pay-order
 * confirmation for the stored order.
 */
package com.netease.buff.order.history.ui

import android.content.DialogInterface
import com.netease.buff.core.BuffActivity
import com.netease.buff.market.model.BillOrder

internal class PayConfirmListener(val order: BillOrder, val activity: BuffActivity, val onDone: () -> Unit) : (DialogInterface, Int) -> Unit {

    override fun invoke(dialog: DialogInterface, which: Int) {
        OrderHistoryDetailUIUtils.showPayOrderConfirm(order, activity, onDone)
    }
}
