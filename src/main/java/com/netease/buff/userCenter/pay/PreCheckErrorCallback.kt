/*
 * Forwards only the message of a pre-check result to a string callback for error reporting; the
 * payload is ignored.
 */
package com.netease.buff.userCenter.pay

import com.netease.buff.core.network.MessageResult
import com.netease.buff.market.network.response.PayPreCheckResponse

class PreCheckErrorCallback(private val onMessage: (String) -> Unit) : (MessageResult<PayPreCheckResponse>) -> Unit {
    override fun invoke(preCheckedResult: MessageResult<PayPreCheckResponse>) {
        onMessage(preCheckedResult.message)
    }
}
