package com.netease.buff.recharge_withdraw

import android.content.DialogInterface
import xe.RechargeWithdrawRouter

class ConfirmFinishListener(private val activity: RechargeActivity) : (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int): Unit {
        // Closes this screen, then opens the recharge page from the same root view.
        activity.finish()
        RechargeWithdrawRouter.launch(activity.rootView, page = RechargeWithdrawRouter.Page.RECHARGE)
    }
}
