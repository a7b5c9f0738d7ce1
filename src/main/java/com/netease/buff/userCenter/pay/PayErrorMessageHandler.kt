/*
 * Message-result callback that only shows the result's message; PayDialogClick passes it to the
 * bill-order cancel request.
 */
package com.netease.buff.userCenter.pay

import extensions.showMessage

import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.model.BasicJsonResponse

class PayErrorMessageHandler(private val activity: SplitPayActivity) : (MessageResult<BasicJsonResponse>) -> Unit {
    override fun invoke(result: MessageResult<BasicJsonResponse>) {
        activity.showMessage(result.message)
    }
}
