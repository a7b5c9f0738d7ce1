package com.netease.buff.recharge_withdraw.network.request

import api.asset.AssetPaths
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.recharge_withdraw.network.response.WithdrawLargeNoticeResponse

/**
 * Reads the limits of large withdrawals.
 */
class WithdrawLargeNoticeRequest : ApiRequest<WithdrawLargeNoticeResponse>(Method.GET, AssetPaths.withdrawLargeNotice)
