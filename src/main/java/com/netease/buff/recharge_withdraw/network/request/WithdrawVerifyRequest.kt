package com.netease.buff.recharge_withdraw.network.request

import api.asset.AssetPaths
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import http.NameValuePair

/**
 * Makes an ordinary withdrawal, with the SMS [securityCode] when the risk check asked for one
 * (empty otherwise).
 */
class WithdrawVerifyRequest(
    alipay: Double?,
    epay: Double?,
    bankCardId: String?,
    alipayAccountId: String?,
    alipayAccountName: String?,
    couponCode: String?,
    securityCode: String
) : ApiRequest<BasicJsonResponse>(
    Method.POST,
    AssetPaths.withdrawTogetherVerify,
    withdrawTogetherParams(alipay, epay, bankCardId, alipayAccountId, alipayAccountName, couponCode, NameValuePair("security_code", securityCode))
)
