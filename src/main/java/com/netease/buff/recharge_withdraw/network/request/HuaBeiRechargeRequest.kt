package com.netease.buff.recharge_withdraw.network.request

import api.asset.AssetPaths
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.recharge_withdraw.network.response.RechargeByAlipayOrHuaBeiResponse
import ui.dialog.FormEncoder

/**
 * Creates a recharge order of [amount] yuan, paid on HuaBei credit in the Alipay app.
 */
class HuaBeiRechargeRequest(amount: Double) : ApiRequest<RechargeByAlipayOrHuaBeiResponse>(
    Method.POST,
    AssetPaths.rechargePcreditApp,
    body = FormEncoder.encode(mapOf("amount" to amount.toString())).toByteArray()
)
