/*
 * Adapts a string callback to a pre-check result by forwarding only the result's message; the
 * response payload is not read.
 */
package com.netease.buff.userCenter.pay

import com.netease.buff.core.network.MessageResult
import com.netease.buff.market.network.response.PayPreCheckResponse

class MessageResultCallback(private val onMessage: (String) -> Unit) : (MessageResult<PayPreCheckResponse>) -> Unit {
    override fun invoke(result: MessageResult<PayPreCheckResponse>) {
        onMessage(result.message)
    }
}
