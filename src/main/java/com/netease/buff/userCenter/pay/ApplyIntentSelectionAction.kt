/*
 * Applies a coupon-picker result carried by an Intent to the pay page; a null Intent does nothing.
 */
package com.netease.buff.userCenter.pay

import android.content.Intent
import app.listing.router.MembershipRouter

class ApplyIntentSelectionAction(private val newIntent: Intent?, private val activity: PayActivity) : () -> Unit {
    override fun invoke() {
        val intent = newIntent ?: return
        val result = MembershipRouter.parseResult(intent)
        when (result.type) {
            MembershipRouter.CouponPickerResultType.NONE -> activity.pageState(null)
            // A SELECTED result with a null coupon still passes null, the same as NONE; any other
            // result type is ignored.
            MembershipRouter.CouponPickerResultType.SELECTED -> activity.pageState(result.coupon?.id)
            else -> {

            }
        }
    }
}
