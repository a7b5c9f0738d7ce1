package com.netease.buff.recharge_withdraw.network.request

import api.asset.AssetPaths
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.recharge_withdraw.RechargeActivity
import com.netease.buff.recharge_withdraw.network.response.RechargeByAlipayOrHuaBeiResponse
import ui.dialog.FormEncoder

/**
 * Creates a recharge order of [amount] yuan, paid in the Alipay app either from the Alipay
 * balance or on HuaBei credit.
 */
class RechargeByAlipayOrHuaBeiRequest(type: RechargeActivity.PaymentType, amount: Double) :
    ApiRequest<RechargeByAlipayOrHuaBeiResponse>(
        Method.POST,
        when (type) {
            RechargeActivity.PaymentType.ALIPAY -> AssetPaths.rechargeAlipayApp
            RechargeActivity.PaymentType.HUA_BEI -> AssetPaths.rechargePcreditApp
        },
        body = FormEncoder.encode(mapOf("amount" to amount.toString())).toByteArray()
    )
