package com.netease.buff.recharge_withdraw.network.response

import api.BaseResponse
import com.netease.buff.core.model.config.PromptTextConfig
import com.squareup.moshi.Json

/**
 * The check before a recharge: a prompt the user has to see first, if the server asks for one.
 */
data class RechargePreviewResponse(@Json(name = "data") val data: Data) : BaseResponse() {

    data class Data(@Json(name = "prompt") val promptTextConfig: PromptTextConfig? = null)
}
