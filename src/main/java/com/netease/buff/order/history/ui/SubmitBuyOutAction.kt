/*
 * Starts the bill order payment flow for the order, with the activity filling several of the
 * callback and host parameters, and then closes the popup menu.
 */
package com.netease.buff.order.history.ui

import android.widget.PopupWindow
import com.netease.buff.core.BuffActivity
import com.netease.buff.market.model.BillOrder
import com.netease.ps.sly.candy.view.ProgressButton
import app.trade.contract.BuyContract
import app.pay.PayUtils

internal class SubmitBuyOutAction(val activity: BuffActivity, val button: ProgressButton, val contract: BuyContract, val order: BillOrder, val window: PopupWindow) : () -> Unit {

    override fun invoke() {
        // The final argument passed here is 1.
        PayUtils.launchBillOrderPayForResult(activity, activity, activity, button, contract, order, activity, 1)
        window.dismiss()
    }
}
