/*
 * Runs the follow-up step of an Alipay or HuaBei recharge, using the data returned when the
 * recharge was created.
 */
package com.netease.buff.recharge_withdraw

import com.netease.buff.recharge_withdraw.network.request.AlipayRechargeRequest
import com.netease.buff.recharge_withdraw.network.request.HuaBeiRechargeRequest
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.recharge_withdraw.network.response.RechargeByAlipayOrHuaBeiResponse
import cw.RechargeHelper
import ut.RechargeResultRequest

/**
 * 充值执行逻辑.
 */
class RechargeExecuteCoroutine(
    private val data: RechargeByAlipayOrHuaBeiResponse.Data,
    private val type: RechargeActivity.PaymentType,
    private val activityId: String
) {
    suspend operator fun invoke() {
        // Without an order id, a request for the chosen payment type is sent with the parsed
        // activity id. With an order id, the result for that order is requested instead.
        if (data.orderId.isNullOrEmpty()) {
            // As an expression this when must be exhaustive, so PaymentType has only these two
            // values.
            val request: ApiRequest<BasicJsonResponse> = when (type) {
                RechargeActivity.PaymentType.ALIPAY -> AlipayRechargeRequest(RechargeHelper.parse(activityId))
                RechargeActivity.PaymentType.HUA_BEI -> HuaBeiRechargeRequest(RechargeHelper.parse(activityId))
            }
            request.call()
        } else {
            val request = RechargeResultRequest(data.orderId)
            request.callWithOptions()
        }
    }
}
