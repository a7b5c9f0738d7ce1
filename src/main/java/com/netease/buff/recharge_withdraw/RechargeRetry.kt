/*
 * Prompt action that starts the recharge with the previewed amount and payment type.
 */
package com.netease.buff.recharge_withdraw

class RechargeRetry(
        private val activity: RechargeActivity,
        private val amount: Double,
        private val type: RechargeActivity.PaymentType
) : () -> Unit {

  override fun invoke() {
    activity.rechargeByAlipayOrHuaBeiExecute(amount, type)
  }
}
