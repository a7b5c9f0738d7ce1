/*
 * Secondary action on the "Recharge Repeat" prompt that starts the recharge again with the same
 * amount and type.
 */
package com.netease.buff.recharge_withdraw

class RepeatRechargeRetry(
        private val activity: RechargeActivity,
        private val amount: Double,
        private val type: RechargeActivity.PaymentType
) : () -> Unit {

    override fun invoke() {
        activity.rechargeByAlipayOrHuaBeiExecute(amount, type)
    }
}
