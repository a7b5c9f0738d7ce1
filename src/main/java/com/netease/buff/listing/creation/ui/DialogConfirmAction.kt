/*
 * Adapts a Runnable to a dialog click callback, running it on every click and ignoring the dialog
 * and button.
 */
package com.netease.buff.listing.creation.ui

import android.content.DialogInterface

internal class DialogConfirmAction(private val runnable: Runnable) : (DialogInterface, Int) -> Unit {
    private fun onConfirm(dialog: DialogInterface, which: Int) {
        runnable.run()
    }

    override fun invoke(dialog: DialogInterface, which: Int) {
        onConfirm(dialog, which)
    }
}
