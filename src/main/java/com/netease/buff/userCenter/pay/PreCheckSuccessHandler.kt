/*
 * Applies a successful pre-check to the pay screen. It re-enables confirm, redraws the pay methods
 * with the server price when it parses, and updates the coupon with the server's couponId.
 */
package com.netease.buff.userCenter.pay

import com.netease.buff.core.model.config.NoteTextConfig
import com.netease.buff.market.network.response.PayPreCheckResponse
import com.netease.buff.userCenter.model.Coupon

internal class PreCheckSuccessHandler(private val activity: PayActivity, private val coupon: Coupon) : (PayPreCheckResponse.Data) -> Unit {
    override fun invoke(data: PayPreCheckResponse.Data) {
        activity.binding.confirmButton.isEnabled = true
        val selectedPayMethod = activity.selectedPayMethod
        val methods = data.payMethods
        val noteTextConfig = data.noteText?.let { text -> NoteTextConfig(text) }
        // This follows the same price rule as PreCheckDataPriceForwarder: "9.9" gives 9.9, and a
        // null or bad string uses activity.args.price.
        val price = data.price?.toDoubleOrNull() ?: activity.args.price
        activity.showPayMethods(selectedPayMethod, methods, noteTextConfig, price, true)
        activity.couponManager.updateCoupon(coupon, data.couponId)
    }
}
