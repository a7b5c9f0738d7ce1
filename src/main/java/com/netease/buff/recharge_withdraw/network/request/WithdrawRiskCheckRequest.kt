package com.netease.buff.recharge_withdraw.network.request

import api.asset.AssetPaths
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.recharge_withdraw.network.response.AssetRiskCheckResponse

/**
 * Asks whether an ordinary withdrawal needs an SMS code before it is made.
 */
class WithdrawRiskCheckRequest(
    alipay: Double?,
    epay: Double?,
    bankCardId: String?,
    alipayAccountId: String?,
    alipayAccountName: String?,
    couponCode: String?
) : ApiRequest<AssetRiskCheckResponse>(
    Method.POST,
    AssetPaths.withdrawTogetherRiskCheck,
    withdrawTogetherParams(alipay, epay, bankCardId, alipayAccountId, alipayAccountName, couponCode)
)
