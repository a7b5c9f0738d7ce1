/*
 * Links a password confirmation dialog to split pay. Confirming closes the dialog and then starts
 * the pay click for the chosen pay method. Cancelling does nothing.
 */
package com.netease.buff.userCenter.pay

import com.netease.buff.market.model.PayMethodInfo
import com.netease.ps.sly.candy.view.ProgressButton
import security.SecurityDialogs

class PasswordDialogCallback(
    private val activity: SplitPayActivity,
    private val button: ProgressButton,
    private val remark: String,
    private val info: PayMethodInfo
) : SecurityDialogs.Listener {
    override fun onConfirm(dialog: SecurityDialogs, password: String) {
        dialog.dismiss()
        // The id is force-unwrapped, so a pay method with a null id throws here and the pay click
        // never runs.
        SplitPayActivity.onPayClickOf(activity, button, remark, info.id!!)
    }

    override fun onCancel() {
    }
}
