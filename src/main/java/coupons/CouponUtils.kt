package coupons

import com.netease.buff.userCenter.model.Coupon

/**
 * Coupon checks shared by the order pages.
 */
object CouponUtils {

    /** Whether coupon [couponId] is among [coupons], as [finder] looks it up; false for no id. */
    fun isCouponAvailable(couponId: String?, coupons: List<Coupon>, finder: (List<Coupon>, String) -> Coupon?): Boolean {
        if (couponId.isNullOrBlank()) return false
        return finder(coupons, couponId) != null
    }
}
