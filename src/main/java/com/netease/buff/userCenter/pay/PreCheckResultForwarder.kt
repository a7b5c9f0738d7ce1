/*
 * This two-argument variant sends the result's message to the callback, and the detail string is
 * not passed on.
 */
package com.netease.buff.userCenter.pay

import com.netease.buff.core.network.MessageResult
import com.netease.buff.market.network.response.PayPreCheckResponse

internal class PreCheckResultForwarder(private val callback: (String) -> Unit) : (MessageResult<PayPreCheckResponse>, String?) -> Unit {
    override fun invoke(result: MessageResult<PayPreCheckResponse>, detail: String?) {
        callback(result.message)
    }
}
