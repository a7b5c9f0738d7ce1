/*
 * Shows a non-cancelable confirmation dialog whose title includes the order's formatted price. The
 * negative button runs the empty dismiss handler. The positive button starts the auction bid
 * through ConfirmDialogClickListener, which drives priceButton rather than the button used here
 * only for string lookups. Both Kotlin handlers are wrapped as DialogInterface.OnClickListener
 * through SAM conversion.
 */
package com.netease.buff.order.history.ui

import extensions.getFormattedString
import util.getString
import resources.StringIds
import app.like.formatDefaultCurrencyString
import com.netease.buff.core.BuffActivity
import com.netease.buff.market.model.BillOrder
import com.netease.ps.sly.candy.view.ProgressButton
import ui.dialog.DialogBuilderHelper
import android.content.DialogInterface

internal class ShowPriceDialogAction(
    private val activity: BuffActivity,
    private val button: ProgressButton,
    private val order: BillOrder,
    private val priceButton: ProgressButton,
    private val callback: (() -> Unit)?
) : () -> Unit {

    override fun invoke() = invokeOnShowPriceDialog()

    private fun invokeOnShowPriceDialog() {
        // A null price shows as "-" in the title instead of a formatted amount.
        val price = order.price?.formatDefaultCurrencyString() ?: "-"
        DialogBuilderHelper.create(activity)
            .title(button.getFormattedString(StringIds.priceDialogTitle, price))
            .negativeButton(button.getString(StringIds.priceDialogNegative), DialogInterface.OnClickListener(DismissDialogClickListener))
            .positiveButton(button.getString(StringIds.priceDialogPositive), DialogInterface.OnClickListener(ConfirmDialogClickListener(order, activity, priceButton, callback)))
            .cancelable(false)
            .show()
    }

}
