package com.netease.buff.recharge_withdraw.network.request

import api.asset.AssetPaths
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.recharge_withdraw.RechargeActivity
import com.netease.buff.recharge_withdraw.network.response.RechargeByAlipayOrHuaBeiResponse
import ui.dialog.FormEncoder

/**
 * Reports what the Alipay SDK answered ([payResult]) for the recharge order of [data], so the
 * server can verify the payment.
 */
class AlipayResultReportRequest(
    data: RechargeByAlipayOrHuaBeiResponse.Data,
    type: RechargeActivity.PaymentType,
    payResult: String,
) : ApiRequest<BasicJsonResponse>(
    Method.POST,
    when (type) {
        RechargeActivity.PaymentType.ALIPAY -> AssetPaths.rechargeAlipayVerify
        RechargeActivity.PaymentType.HUA_BEI -> AssetPaths.rechargePcreditVerify
    },
    body = FormEncoder.encode(mapOf("order_id" to data.orderId, "pay_result" to payResult)).toByteArray()
) {
    init {
        setSilent(true)
    }
}
