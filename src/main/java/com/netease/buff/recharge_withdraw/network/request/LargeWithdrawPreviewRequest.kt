package com.netease.buff.recharge_withdraw.network.request

import api.asset.AssetPaths
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.recharge_withdraw.network.response.WithdrawLargePreviewResponse
import http.NameValuePair

/**
 * What a large withdrawal of [amount] yuan costs when [rewardPoints] reward points pay part of the
 * fee.
 */
class LargeWithdrawPreviewRequest(amount: Double, rewardPoints: Int = 0) : ApiRequest<WithdrawLargePreviewResponse>(
    Method.GET,
    AssetPaths.withdrawLargePreview,
    arrayOf(NameValuePair("amount", amount.toString()), NameValuePair("reward_points", rewardPoints.toString()))
)
