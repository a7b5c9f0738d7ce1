/*
 * Callback for an order-info message result that shows the result's message, then ends the pay
 * button's progress and shakes the button.
 */
package com.netease.buff.userCenter.pay

import extensions.showMessage

import com.netease.buff.core.network.MessageResult
import com.netease.buff.userCenter.network.response.SplitPayOrderInfoResponse
import com.netease.ps.sly.candy.view.ProgressButton
import extensions.shake

class OrderCreateResultHandler(
    private val activity: SplitPayActivity,
    private val button: ProgressButton
) : (MessageResult<SplitPayOrderInfoResponse>) -> Unit {
    override fun invoke(result: MessageResult<SplitPayOrderInfoResponse>) {
        activity.showMessage(result.message)
        button.stopProgress()
        // Runs after stopProgress, so the shake plays on a button that is no longer in progress;
        // 50 is passed to shake as it stands.
        button.shake(50)
    }
}
