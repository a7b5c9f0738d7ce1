/*
 * Starts payment of the bill order through PayUtils, passing the activity in each of its several
 * activity slots, along with the progress button and the given buy contract.
 */
package com.netease.buff.order.history.ui

import app.pay.PayUtils
import com.netease.buff.core.BuffActivity
import com.netease.buff.market.model.BillOrder
import com.netease.ps.sly.candy.view.ProgressButton
import app.trade.contract.BuyContract

internal class SubmitRentOrderAction(
    private val activity: BuffActivity,
    private val button: ProgressButton,
    private val contract: BuyContract,
    private val order: BillOrder
) : () -> Unit {

    override fun invoke() = invokeOnSubmitRentOrder()

    private fun invokeOnSubmitRentOrder() {
        PayUtils.launchBillOrderPay(activity, activity, activity, button, contract, order, activity)
    }

}
