/*
 * Dialog click handler that calls payOf again with the stored order id and type, ignoring the
 * dialog and the pressed button.
 */
package com.netease.buff.userCenter.pay

import android.content.DialogInterface

class ConfirmRetryClick(
    private val activity: SplitPayActivity,
    private val id: String,
    private val type: String
) : (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) {
        SplitPayActivity.payOf(activity, id, type)
    }
}
