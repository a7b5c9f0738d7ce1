/*
 * Checks a recharge before it is submitted. A HuaBei submission is refused with a toast until a
 * fee load has succeeded, which huaBeiSelected tracks, while Alipay passes straight through. After
 * that the submit button starts loading and the activity carries out the recharge.
 */
package com.netease.buff.recharge_withdraw

import com.netease.buff.R
import extensions.exhaustive

class RechargeSubmitCoroutine(
    private val type: RechargeActivity.PaymentType,
    private val activity: RechargeActivity,
    private val amount: Double
) {
    suspend operator fun invoke() {
        // a HuaBei recharge needs its fee to be calculated first.
        when (type) {
            RechargeActivity.PaymentType.ALIPAY -> Unit
            RechargeActivity.PaymentType.HUA_BEI -> {
                if (!activity.huaBeiSelected) {
                    val message = activity.getString(R.string.recharge__huaBei_feeCalculationNotDoneForSubmit)
                    activity.toastShort(message)
                    return
                }
                Unit
            }
        }.exhaustive

        // do submit now.
        activity.binding.submit.startLoading()
        activity.rechargeByAlipayOrHuaBeiExecute(amount, type)
    }
}
