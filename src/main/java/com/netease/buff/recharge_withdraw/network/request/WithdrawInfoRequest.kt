package com.netease.buff.recharge_withdraw.network.request

import api.asset.AssetPaths
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.recharge_withdraw.network.response.WithdrawInfoResponse

/**
 * Reads the limits of ordinary withdrawals.
 */
class WithdrawInfoRequest : ApiRequest<WithdrawInfoResponse>(Method.GET, AssetPaths.withdrawTogetherInfo)
