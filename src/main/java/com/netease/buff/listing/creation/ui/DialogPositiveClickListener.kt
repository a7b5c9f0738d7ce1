/*
 * Dialog button handler that runs the given action, whichever button was pressed.
 */
package com.netease.buff.listing.creation.ui

import android.content.DialogInterface

internal class DialogPositiveClickListener(private val action: () -> Unit): ((DialogInterface, Int) -> Unit) {
    override fun invoke(dialog: DialogInterface, which: Int) { action() }
}
