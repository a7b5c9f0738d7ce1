/*
 * Dialog click handler that asks the view model to cancel the split-pay bill order, passing
 * PayErrorMessageHandler for message results and PayResultHandler, which launches
 * PayFailedResetJob, for responses.
 */
package com.netease.buff.userCenter.pay

import android.content.DialogInterface
import com.netease.ps.sly.candy.view.ProgressButton

class PayDialogClick(
    private val activity: SplitPayActivity,
    private val button: ProgressButton
) : (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) {
        SplitPayActivity.getViewModelOf(activity).cancelBillOrderSplitPay(
            PayErrorMessageHandler(activity),
            PayResultHandler(activity, button)
        )
    }
}
