/*
 * Suspends until the channel-info request for the current pay method finishes and returns its
 * validated result.
 */
package com.netease.buff.userCenter.pay

import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.userCenter.network.response.PayChannelInfoResponse
import payment.PaymentContext
import app.userCenter.request.PayChannelInfoRequest

suspend fun fetchPayChannelsJob(context: PaymentContext): ValidatedResult<PayChannelInfoResponse> {
    // Throws if the channel URL is null.
    return PayChannelInfoRequest(context.payMethod().channelInfoUrl!!).awaitWithValidation()
}
