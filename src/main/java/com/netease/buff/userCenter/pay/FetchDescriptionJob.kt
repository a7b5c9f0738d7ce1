/*
 * Suspends until the pay-method description request finishes and returns its validated result,
 * sending the activity's split-pay flag with it.
 */
package com.netease.buff.userCenter.pay

import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.userCenter.network.response.PayMethodDescriptionResponse
import payment.PaymentContext
import app.userCenter.request.PayMethodDescriptionRequest

suspend fun fetchDescriptionJob(context: PaymentContext, activity: PayActivity): ValidatedResult<PayMethodDescriptionResponse> {
    // Throws if the current pay method has no description URL.
    return PayMethodDescriptionRequest(context.payMethod().descriptionUrl!!, activity.isSplitPayEnabled).awaitWithValidation()
}
