package com.netease.buff.wallet_deposit.network.request

import api.asset.AssetPaths
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.wallet_deposit.network.response.DepositInfoResponse

/**
 * Reads the deposit balance.
 */
class DepositInfoRequest : ApiRequest<DepositInfoResponse>(Method.GET, AssetPaths.depositInfo)
