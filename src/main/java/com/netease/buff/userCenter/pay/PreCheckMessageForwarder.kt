/*
 * Reduces a pre-check result to its message text and hands that string to the callback.
 */
package com.netease.buff.userCenter.pay

import com.netease.buff.core.network.MessageResult
import com.netease.buff.market.network.response.PayPreCheckResponse

internal class PreCheckMessageForwarder(private val callback: (String) -> Unit) : (MessageResult<PayPreCheckResponse>) -> Unit {
    override fun invoke(preCheckedResult: MessageResult<PayPreCheckResponse>) {
        callback(preCheckedResult.message)
    }
}
