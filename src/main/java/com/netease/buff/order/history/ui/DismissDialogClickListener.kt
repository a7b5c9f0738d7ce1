/*
 * A single stateless click handler for the price dialog's negative button; its body is empty, so a
 * click runs no code of its own.
 */
package com.netease.buff.order.history.ui

import android.content.DialogInterface

internal object DismissDialogClickListener : (DialogInterface, Int) -> Unit {

    override fun invoke(di: DialogInterface, i: Int) = onDismissOnPriceDialog(di, i)

    @Suppress("UNUSED_PARAMETER")
    private fun onDismissOnPriceDialog(di: DialogInterface, i: Int) {
    }

}
