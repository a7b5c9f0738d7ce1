package com.netease.buff.recharge_withdraw.network.request

import api.asset.AssetPaths
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.recharge_withdraw.network.response.RechargeWithdrawLogDetailsResponse
import http.NameValuePair

/**
 * The record of one recharge order, with the states it went through.
 */
class RechargeLogDetailsRequest(orderId: String) : ApiRequest<RechargeWithdrawLogDetailsResponse>(
    Method.GET,
    AssetPaths.rechargeDetail,
    arrayOf(NameValuePair("id", orderId))
)
