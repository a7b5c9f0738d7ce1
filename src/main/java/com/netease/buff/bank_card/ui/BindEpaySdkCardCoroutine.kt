/*
 * Sends the NetEase Pay SDK bind-card request as a suspending extension on the bind activity.
 */
package com.netease.buff.bank_card.ui

import app.bankcard.request.NeteasePayBindCardRequest
import com.netease.buff.bank_card.network.response.NeteasePayBindCardResponse
import com.netease.buff.core.network.ValidatedResult

/**
 * 向服务器发送网易支付 sdk 绑卡请求
 */
internal suspend fun BankCardBindActivity.bindEpaySdkCard(token: String, sign: String): ValidatedResult<NeteasePayBindCardResponse> {
    // The token and sign come from the caller; the channel, card token and bind id are read from
    // the activity's channelInfo at call time.
    return NeteasePayBindCardRequest(token, sign, channelInfo.channel, channelInfo.cardToken, channelInfo.bindId).execute()
}
