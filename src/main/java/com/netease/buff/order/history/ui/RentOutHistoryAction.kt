package com.netease.buff.order.history.ui

import pay.PayContextHelper
import pay.PayDispatcher
import pay.PayLauncherFactory
import pay.PayRequest
import app.pay.TradePage
import com.netease.buff.core.BuffActivity
import com.netease.buff.market.model.BillOrder
import com.netease.ps.sly.candy.view.ProgressButton
import ui.dialog.PageLoader

/**
 * loader may be null, in which case nothing reloads once the flow finishes.
 */
internal class RentOutHistoryAction(
    private val order: BillOrder,
    private val button: ProgressButton,
    private val activity: BuffActivity,
    private val loader: PageLoader?
) : () -> Unit {

    override fun invoke() = invokeOnOpenRentOutHistory()

    private fun invokeOnOpenRentOutHistory() {
        // Keyed by goodsId, which throws if null. ids holds only this order's id and extraIds
        // stays empty.
        PayDispatcher.launch(PayContextHelper.forActivity(activity), PayRequest(
            page = TradePage.RENT_OUT_HISTORY,
            billOrderId = order.orderId,
            payMethod = PayLauncherFactory.create(button, activity),
            ids = listOf(order.id),
            extraIds = emptyList(),
            goodsId = order.goodsId!!,
            buyContract = RentOutHistoryListener(loader).bindLifecycle(activity)
        ))
    }

}
