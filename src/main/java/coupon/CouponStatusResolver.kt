package coupon

import com.netease.buff.userCenter.model.Coupon

/** Tells how the fee-discount coupons of a listing stand towards one of its items. */
object CouponStatusResolver {

    /**
     * For an item of [game] and goods [goodsId]: [CouponStatus.PICKED] when a coupon
     * ([selectedCouponId]) is applied to it; else [CouponStatus.AVAILABLE] when one of [coupons]
     * could be: usable, unused, not taken by another item ([takenCouponIds]), for the item's goods
     * (a coupon naming no goods fits any) and, with a [priceCeiling], with its minimum price at
     * most that; else [CouponStatus.UNAVAILABLE]. The coupons are those of [game] already.
     */
    fun resolve(
        game: String?,
        goodsId: String?,
        selectedCouponId: String?,
        priceCeiling: Double?,
        coupons: List<Coupon>,
        takenCouponIds: List<String>,
    ): CouponStatus {
        if (!selectedCouponId.isNullOrBlank()) {
            return CouponStatus.PICKED
        }
        val fits = coupons.any { coupon ->
            coupon.available != false &&
                coupon.state == Coupon.UseState.UNUSED.value &&
                coupon.id !in takenCouponIds &&
                (coupon.info?.goodsId == null || coupon.info.goodsId == goodsId) &&
                (priceCeiling == null || coupon.minPrice == null || coupon.minPrice <= priceCeiling)
        }
        return if (fits) CouponStatus.AVAILABLE else CouponStatus.UNAVAILABLE
    }
}
