package com.netease.buff.recharge_withdraw.network.request

import api.asset.AssetPaths
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.recharge_withdraw.network.response.RechargeByAlipayOrHuaBeiResponse
import ui.dialog.FormEncoder

/**
 * Creates a recharge order of [amount] yuan, paid from the Alipay balance in the Alipay app.
 */
class AlipayRechargeRequest(amount: Double) : ApiRequest<RechargeByAlipayOrHuaBeiResponse>(
    Method.POST,
    AssetPaths.rechargeAlipayApp,
    body = FormEncoder.encode(mapOf("amount" to amount.toString())).toByteArray()
)
