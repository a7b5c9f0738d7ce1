package com.netease.buff.recharge_withdraw.network.request

import api.asset.AssetPaths
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.market.model.PayMethodType
import com.netease.buff.recharge_withdraw.network.response.RechargeFeeResponse
import http.NameValuePair

/**
 * Asks what a recharge of [amount] yuan costs under [payMethod].
 */
class RechargeFeeRequest(amount: Double, payMethod: PayMethodType) : ApiRequest<RechargeFeeResponse>(
    Method.GET,
    AssetPaths.rechargeFee,
    arrayOf(NameValuePair("amount", amount.toString()), NameValuePair("pay_method", payMethod.value))
)
