package com.netease.buff.userCenter.pay

import com.netease.buff.core.network.MessageResult
import com.netease.buff.market.network.response.PayPreCheckResponse
import com.netease.buff.userCenter.model.Coupon

internal class PreCheckErrorHandler(private val activity: PayActivity, private val coupon: Coupon, private val couponId: String?) : (MessageResult<PayPreCheckResponse>) -> Unit {
    /**
     * On a failed pre-check, shows the message and re-enables confirm. It still updates the
     * coupon, using couponId instead of a server coupon id.
     */
    override fun invoke(result: MessageResult<PayPreCheckResponse>) {
        activity.toastLong(result.message)
        activity.binding.confirmButton.isEnabled = true
        activity.couponManager.updateCoupon(coupon, couponId)
    }
}
