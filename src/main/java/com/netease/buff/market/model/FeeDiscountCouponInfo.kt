package com.netease.buff.market.model

/**
 * The fee-discount coupon applied to a sell order, read from the order's list of coupon infos.
 * All fields are null when no fee-discount coupon is applied.
 *
 * @property id the coupon's id in the user's coupon list
 * @property couponId the id the coupon is applied under on the order
 * @property tagText the short text the order's card shows for the discount
 */
data class FeeDiscountCouponInfo(
    val id: String? = null,
    val couponId: String? = null,
    val tagText: String? = null
) {
    companion object {
        /** The type of a fee-discount coupon in the coupon infos. */
        private const val TYPE_FEE_DISCOUNT = "fee_discount"

        fun fromCouponInfos(couponInfos: List<Map<String, Any?>>?): FeeDiscountCouponInfo {
            val info = couponInfos?.firstOrNull { it["type"] == TYPE_FEE_DISCOUNT } ?: return FeeDiscountCouponInfo()
            return FeeDiscountCouponInfo(
                id = info["id"]?.toString(),
                couponId = info["coupon_id"]?.toString(),
                tagText = info["tag_text"]?.toString()
            )
        }
    }
}
