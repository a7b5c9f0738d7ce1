/*
 * Takes the message from a pre-check result and hands it to the string callback; nothing else in
 * the result is read.
 */
package com.netease.buff.userCenter.pay

import com.netease.buff.core.network.MessageResult
import com.netease.buff.market.network.response.PayPreCheckResponse

class PreCheckResultCallback(private val onMessage: (String) -> Unit) : (MessageResult<PayPreCheckResponse>) -> Unit {
    override fun invoke(preCheckResult: MessageResult<PayPreCheckResponse>) {
        this.onMessage(preCheckResult.message)
    }
}
