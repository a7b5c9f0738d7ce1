/*
 * Handles the positive button of the price confirmation dialog. A click ignores which dialog and
 * button fired it and starts the auction bid for the held order, driving the given progress
 * button. The optional callback is wrapped in ConfirmCallbackAction, so the bid always receives a
 * non-null action even when no callback was supplied.
 */
package com.netease.buff.order.history.ui

import android.content.DialogInterface
import com.netease.buff.core.BuffActivity
import com.netease.buff.market.model.BillOrder
import com.netease.ps.sly.candy.view.ProgressButton

internal class ConfirmDialogClickListener(
    private val order: BillOrder,
    private val activity: BuffActivity,
    private val button: ProgressButton,
    private val callback: (() -> Unit)?
) : (DialogInterface, Int) -> Unit {

    override fun invoke(di: DialogInterface, i: Int) = onClickOnConfirmBid(di, i)

    @Suppress("UNUSED_PARAMETER")
    private fun onClickOnConfirmBid(di: DialogInterface, i: Int) {
        OrderHistoryActions.startAuctionBid(order, activity, button, ConfirmCallbackAction(callback))
    }

}
