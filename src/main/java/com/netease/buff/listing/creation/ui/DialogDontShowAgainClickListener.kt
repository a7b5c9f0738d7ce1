/*
 * Dialog button handler that sets the account's don't-show-again flag before running the given
 * action.
 */
package com.netease.buff.listing.creation.ui

import android.content.DialogInterface
import qe.AppSession

internal class DialogDontShowAgainClickListener(private val action: () -> Unit): (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) {
        AppSession.account.setDontShowAgain(true)
        action()
    }
}
