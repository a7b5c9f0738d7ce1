/*
 * Prompt dismiss action that ends the submit button's loading state.
 */
package com.netease.buff.recharge_withdraw

class ResetSubmitButton(private val activity: RechargeActivity) : () -> Unit {

  override fun invoke() {
    activity.binding.submit.revertLoading()
  }
}
