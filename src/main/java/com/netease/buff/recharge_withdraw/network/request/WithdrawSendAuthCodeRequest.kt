package com.netease.buff.recharge_withdraw.network.request

import api.asset.AssetPaths
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.recharge_withdraw.network.response.WithdrawSendAuthCodeResponse

/**
 * Sends the SMS code that confirms an ordinary withdrawal.
 */
class WithdrawSendAuthCodeRequest(
    alipay: Double?,
    epay: Double?,
    bankCardId: String?,
    alipayAccountId: String?,
    alipayAccountName: String?,
    couponCode: String?
) : ApiRequest<WithdrawSendAuthCodeResponse>(
    Method.POST,
    AssetPaths.withdrawTogetherAuthcode,
    withdrawTogetherParams(alipay, epay, bankCardId, alipayAccountId, alipayAccountName, couponCode)
)
