/*
 * Dismisses the dialog before running the confirm callback; the button argument is not used.
 */
package com.netease.buff.order.history.ui

import androidx.appcompat.app.AlertDialog
import com.netease.ps.sly.candy.view.ProgressButton

internal class DialogConfirmListener(val onConfirmed: () -> Unit) : (ProgressButton, AlertDialog) -> Unit {

    override fun invoke(button: ProgressButton, dialog: AlertDialog) {
        dialog.dismiss()
        onConfirmed()
    }
}
