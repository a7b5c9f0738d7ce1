package com.netease.buff.recharge_withdraw.network.request

import api.asset.AssetPaths
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import http.NameValuePair

/**
 * Makes a large withdrawal of [amount] yuan to the bank card [bankCardId], [rewardPoints] reward
 * points paying part of the fee.
 */
class LargeWithdrawRequest(
    amount: Double?,
    bankCardId: String?,
    rewardPoints: Int = 0
) : ApiRequest<BasicJsonResponse>(
    Method.POST,
    AssetPaths.withdrawLarge,
    listOfNotNull(
        amount?.let { NameValuePair("amount", it.toString()) },
        bankCardId?.let { NameValuePair("bank_card_id", it) },
        NameValuePair("reward_points", rewardPoints.toString()),
    ).toTypedArray()
)
