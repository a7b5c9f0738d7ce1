/*
 * Asks the user to confirm returning a rented item in a dialog built with cancelable(false).
 * Confirming passes the order, button and loader to RentReturnDialogClickListener, which launches
 * the return page; declining runs NoOpDialogClickListener and does nothing further.
 */
package com.netease.buff.order.history.ui

import com.netease.buff.core.BuffActivity
import com.netease.buff.market.model.BillOrder
import com.netease.ps.sly.candy.view.ProgressButton
import ui.dialog.DialogBuilderHelper
import ui.dialog.PageLoader
import resources.StringIds

internal class ShowRentReturnDialogAction(
    private val activity: BuffActivity,
    private val order: BillOrder,
    private val button: ProgressButton,
    private val loader: PageLoader?
) : () -> Unit {

    override fun invoke() = invokeOnShowRentReturnDialog()

    private fun invokeOnShowRentReturnDialog() {
        DialogBuilderHelper.create(activity)
            .title(activity.getString(StringIds.rentReturnDialogTitle))
            .negativeButton(activity.getString(StringIds.rentReturnDialogNegative), NoOpDialogClickListener)
            .positiveButton(activity.getString(StringIds.rentReturnDialogPositive), RentReturnDialogClickListener(order, button, activity, loader))
            .cancelable(false)
            .show()
    }

}
