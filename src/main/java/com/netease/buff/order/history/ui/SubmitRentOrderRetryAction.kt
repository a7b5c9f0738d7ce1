/*
 * Starts bill order payment with the same arguments as SubmitRentOrderAction, but through the
 * for-result variant of PayUtils with a request code.
 */
package com.netease.buff.order.history.ui

import app.pay.PayUtils
import com.netease.buff.core.BuffActivity
import com.netease.buff.market.model.BillOrder
import com.netease.ps.sly.candy.view.ProgressButton
import app.trade.contract.BuyContract

internal class SubmitRentOrderRetryAction(
    private val activity: BuffActivity,
    private val button: ProgressButton,
    private val contract: BuyContract,
    private val order: BillOrder
) : () -> Unit {

    override fun invoke() = invokeOnSubmitRentOrder()

    private fun invokeOnSubmitRentOrder() {
        // Fixed at 1; whatever checks results against this request code must use the same value.
        val requestCode = 1
        PayUtils.launchBillOrderPayForResult(activity, activity, activity, button, contract, order, activity, requestCode)
    }

}
