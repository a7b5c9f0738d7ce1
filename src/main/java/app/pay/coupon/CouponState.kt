/*
 * Describes the coupon outcome for one order: no coupons, at least one usable, or none usable.
 */
package app.pay.coupon

import com.netease.buff.userCenter.model.Coupon

sealed class CouponState {

    object CouponEmpty : CouponState()
    data class CouponAvailable(
        val selectedCoupon: Coupon? = null,
        val selectedCouponReduceAmountDesc: String? = null, // 优惠券可用，为选择优惠券说明的文本
        val couponSellOrderId: String,
        val orderAmount: Double
    ) : CouponState()

    /**
     * Keeps the order so selectCoupon can turn it into CouponAvailable.
     */
    data class CouponUnavailable(val couponSellOrderId: String, val orderAmount: Double) : CouponState()
}
