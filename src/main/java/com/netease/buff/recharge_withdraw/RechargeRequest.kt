/*
 * Sends the actual recharge for an amount, picking the Alipay or HUA_BEI request by payment type.
 * The `when` must cover every enum value, so a new type needs a branch here.
 */
package com.netease.buff.recharge_withdraw

import com.netease.buff.recharge_withdraw.network.request.AlipayRechargeRequest
import com.netease.buff.recharge_withdraw.network.request.HuaBeiRechargeRequest
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.recharge_withdraw.network.response.RechargeByAlipayOrHuaBeiResponse

suspend fun rechargeRequest(type: RechargeActivity.PaymentType,
                            amount: Double) : ValidatedResult<RechargeByAlipayOrHuaBeiResponse> {
  return when (type) {
    RechargeActivity.PaymentType.ALIPAY -> AlipayRechargeRequest(amount).execute()
    RechargeActivity.PaymentType.HUA_BEI -> HuaBeiRechargeRequest(amount).execute()
  }
}
