/*
 * Sends the recharge preview with the pay method's value. It also exposes a response envelope's
 * confirmEntry, which the preview handler shows on a "Recharge Repeat" refusal.
 */
package com.netease.buff.recharge_withdraw

import api.BaseResponse
import com.netease.buff.core.model.config.PromptTextConfig
import com.netease.buff.recharge_withdraw.network.request.RechargePreviewApiRequest
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.recharge_withdraw.network.response.RechargePreviewResponse
import com.netease.buff.market.model.PayMethodType

suspend fun rechargePreviewRequest(amount: Double,
                                   payMethod: PayMethodType) :
  ValidatedResult<RechargePreviewResponse> {
  return RechargePreviewApiRequest(amount, payMethod.value).execute()
}

/** The prompt that a refused preview ("Recharge Repeat") carries in its envelope. */
val BaseResponse.promptTextConfig: PromptTextConfig?
  get() = confirmEntry
