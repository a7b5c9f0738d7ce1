/*
 * Waits out the optional minimum delay, if one is given, before posting the coupon state to the
 * view model.
 */
package com.netease.buff.userCenter.pay

import app.pay.coupon.CouponState
import ui.dialog.DelayHelper

suspend fun loadCouponsJob(waiter: DelayHelper.Minimum?, activity: PayActivity, couponState: CouponState) {
    waiter?.await()
    activity.viewModel.postCouponState(couponState)
}
