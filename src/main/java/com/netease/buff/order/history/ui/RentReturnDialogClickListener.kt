package com.netease.buff.order.history.ui

import android.content.DialogInterface
import pay.PayContextHelper
import pay.PayDispatcher
import pay.PayLauncherFactory
import pay.PayRequest
import app.pay.TradePage
import com.netease.buff.core.BuffActivity
import com.netease.buff.market.model.BillOrder
import com.netease.ps.sly.candy.view.ProgressButton
import ui.dialog.PageLoader

internal class RentReturnDialogClickListener(
    private val order: BillOrder,
    private val button: ProgressButton,
    private val activity: BuffActivity,
    private val loader: PageLoader?
) : (DialogInterface, Int) -> Unit {

    override fun invoke(di: DialogInterface, i: Int) = onClickRentReturn(di, i)

    @Suppress("UNUSED_PARAMETER")
    private fun onClickRentReturn(di: DialogInterface, i: Int) {
        // Returns this single order: ids holds only order.id and extraIds stays empty. goodsId is
        // filled from billOrderId, which must be non-null or this throws.
        PayDispatcher.launch(PayContextHelper.forActivity(activity), PayRequest(
            page = TradePage.RENT_IN_HISTORY_RETURN,
            billOrderId = order.orderId,
            payMethod = PayLauncherFactory.create(button, activity),
            ids = listOf(order.id),
            extraIds = emptyList(),
            goodsId = order.billOrderId!!,
            buyContract = RentInHistoryListener(loader).bindLifecycle(activity)
        ))
    }

}
