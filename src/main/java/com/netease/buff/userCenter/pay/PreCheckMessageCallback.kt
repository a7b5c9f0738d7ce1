/*
 * Passes the message text of a pre-check result to a string callback and ignores the response
 * body.
 */
package com.netease.buff.userCenter.pay

import com.netease.buff.core.network.MessageResult
import com.netease.buff.market.network.response.PayPreCheckResponse

class PreCheckMessageCallback(private val onMessage: (String) -> Unit) : (MessageResult<PayPreCheckResponse>) -> Unit {
    override fun invoke(result: MessageResult<PayPreCheckResponse>) {
        onMessage(result.message)
    }
}
