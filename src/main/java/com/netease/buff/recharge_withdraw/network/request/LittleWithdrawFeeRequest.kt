package com.netease.buff.recharge_withdraw.network.request

import api.asset.AssetPaths
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.recharge_withdraw.network.response.WithdrawTogetherFeeResponse
import http.NameValuePair

/**
 * What an ordinary withdrawal costs: [alipay] yuan to Alipay and/or [epay] yuan to the bank card,
 * with the fee coupon [couponCode] if one is picked. Null amounts and coupon are not sent.
 */
class LittleWithdrawFeeRequest(
    alipay: Double? = null,
    epay: Double? = null,
    couponCode: String? = null
) : ApiRequest<WithdrawTogetherFeeResponse>(
    Method.GET,
    AssetPaths.withdrawTogetherFee,
    listOfNotNull(
        alipay?.let { NameValuePair("alipay", it.toString()) },
        epay?.let { NameValuePair("epay", it.toString()) },
        couponCode?.let { NameValuePair("coupon_id", it) },
    ).toTypedArray()
)
