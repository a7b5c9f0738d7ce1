/*
 * Coroutine block that reports CREATE_PAY_ORDER_FAILED to the pay flow, with the view model's
 * split-pay mode, then stops the button's progress.
 */
package com.netease.buff.userCenter.pay

import com.netease.ps.sly.candy.view.ProgressButton
import kotlinx.coroutines.CoroutineScope
import app.trade.state.PayStep
import pay.internal.PayImpl

/*
 * Reports the failed pay order, then restores the pay button
 */
class PayFailedResetJob(private val activity: SplitPayActivity, private val button: ProgressButton) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Runs before stopProgress, so the button stays in progress until continuePayFlow returns.
        PayImpl.continuePayFlow(PayStep.CREATE_PAY_ORDER_FAILED, SplitPayActivity.getViewModelOf(activity).splitPayMode)
        button.stopProgress()
    }
}
