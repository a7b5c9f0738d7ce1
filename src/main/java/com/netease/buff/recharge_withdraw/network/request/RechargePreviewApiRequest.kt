package com.netease.buff.recharge_withdraw.network.request

import api.asset.AssetPaths
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.recharge_withdraw.network.response.RechargePreviewResponse
import http.NameValuePair

/**
 * The check before a recharge of [amount] yuan under the pay method [payMethod] (its value). The prompt of a
 * refusal is shown by the recharge page itself, not app-wide.
 */
class RechargePreviewApiRequest(amount: Double, payMethod: String) : ApiRequest<RechargePreviewResponse>(
    Method.GET,
    AssetPaths.rechargePreview,
    arrayOf(NameValuePair("amount", amount.toString()), NameValuePair("pay_method", payMethod))
) {
    init {
        disableNoticeDialog = true
    }
}
