/*
 * Submits the NetEase Pay SDK bind-card callback with the given token and sign, and returns the
 * validated result unchanged.
 */
package com.netease.buff.bank_card.ui

import app.bankcard.request.NeteasePayBindCardCallbackRequest
import com.netease.buff.bank_card.network.response.NeteasePayBindCardCallbackResponse
import com.netease.buff.core.network.ValidatedResult

/**
 * 向服务器提交网易支付 sdk 绑卡回调
 */
internal suspend fun verifyEpayCallback(token: String, sign: String): ValidatedResult<NeteasePayBindCardCallbackResponse> {
    return NeteasePayBindCardCallbackRequest(token, sign).execute()
}
