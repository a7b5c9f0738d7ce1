/*
 * Dialog click handler that does nothing, for buttons needing no action.
 */
package com.netease.buff.userCenter.pay

import android.content.DialogInterface

object EmptyDialogClickListener : (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) {}
}
