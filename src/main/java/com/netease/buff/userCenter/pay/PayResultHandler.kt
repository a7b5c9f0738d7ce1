/*
 * Response callback that ignores the response and launches PayFailedResetJob on the activity, so
 * the flow report and the button reset run as a coroutine.
 */
package com.netease.buff.userCenter.pay

import com.netease.buff.core.model.BasicJsonResponse
import com.netease.ps.sly.candy.view.ProgressButton
import extensions.launchTask

class PayResultHandler(
    private val activity: SplitPayActivity,
    private val button: ProgressButton
) : (BasicJsonResponse) -> Unit {
    override fun invoke(response: BasicJsonResponse) {
        activity.launchTask(block = PayFailedResetJob(activity, button))
    }
}
