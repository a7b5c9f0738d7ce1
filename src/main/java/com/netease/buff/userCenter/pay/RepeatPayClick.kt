/*
 * Dialog click handler that asks the view model to load pay info again; the dialog and the button
 * index are unused.
 */
package com.netease.buff.userCenter.pay

import android.content.DialogInterface

class RepeatPayClick(private val activity: SplitPayActivity) : (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) {
        SplitPayActivity.getViewModelOf(activity).loadPayInfo()
    }
}
