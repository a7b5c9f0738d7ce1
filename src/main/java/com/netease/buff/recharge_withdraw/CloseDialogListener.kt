/*
 * Dialog click callback that closes the recharge screen, whichever dialog or button triggered it.
 */
package com.netease.buff.recharge_withdraw

import android.content.DialogInterface

class CloseDialogListener(private val activity: RechargeActivity) : (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int): Unit {
        activity.finish()
    }
}
