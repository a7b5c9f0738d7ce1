/*
 * Requests the information needed to bind a card, as a suspending extension on the bind activity.
 */
package com.netease.buff.bank_card.ui

import app.bankcard.request.BindBankCardInfoRequest
import com.netease.buff.bank_card.network.response.BindBankCardInfoResponse
import com.netease.buff.core.network.ValidatedResult

/**
 * 获取绑卡需要的信息
 *
 * @param token 请求所用的 token
 */
internal suspend fun BankCardBindActivity.fetchBindBankCardInfo(token: String): ValidatedResult<BindBankCardInfoResponse> {
    // Only the channel comes from channelInfo, and the result is returned unchanged.
    return BindBankCardInfoRequest(token, channelInfo.channel).execute()
}
