package com.netease.buff.recharge_withdraw

import android.content.DialogInterface
import router.PaymentRouter

class ConfirmFinishListener(private val activity: RechargeActivity) : (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int): Unit {
        // Closes this screen, then opens the recharge page again.
        activity.finish()
        PaymentRouter.startRecharge(activity)
    }
}
