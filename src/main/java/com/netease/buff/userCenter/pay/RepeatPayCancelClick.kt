/*
 * Dialog click handler that makes the view model reload pay info, whichever button was pressed.
 */
package com.netease.buff.userCenter.pay

import android.content.DialogInterface

class RepeatPayCancelClick(private val activity: SplitPayActivity) : (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) {
        SplitPayActivity.getViewModelOf(activity).loadPayInfo()
    }
}
