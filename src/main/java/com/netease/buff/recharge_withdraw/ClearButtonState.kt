/*
 * Callback that clears the recharge screen's submit button state.
 */
package com.netease.buff.recharge_withdraw

class ClearButtonState(private val activity: RechargeActivity) : () -> Unit {
    override fun invoke(): Unit {
        activity.binding.submit.clearState()
    }
}
