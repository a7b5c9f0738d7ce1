/*
 * Reads the RechargeArgs passed under the "_arg" intent extra. A null intent, a missing extra or a
 * wrong type throws.
 */
package com.netease.buff.recharge_withdraw

import base.BaseActivity
import router.HistoriesNavigator as RechargeWithdrawRouter

class RechargeArgsProvider(private val activity: BaseActivity) : () -> RechargeWithdrawRouter.RechargeArgs {
  override fun invoke(): RechargeWithdrawRouter.RechargeArgs {
    return activity.intent!!.getSerializableExtra("_arg") as RechargeWithdrawRouter.RechargeArgs
  }
}
