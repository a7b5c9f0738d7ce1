package com.netease.buff.wallet_deposit.network.request

import api.asset.AssetPaths
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import http.NameValuePair

/**
 * Moves [amount] yuan from the balance into the deposit ([refund] false) or from the deposit back
 * to the balance ([refund] true).
 */
class DepositTransferRequest(amount: String, refund: Boolean) : ApiRequest<BasicJsonResponse>(
    Method.POST,
    if (refund) AssetPaths.depositRefund else AssetPaths.depositRecharge,
    arrayOf(NameValuePair("amount", amount))
)
