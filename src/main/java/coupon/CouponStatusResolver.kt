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
        val fits = coupons.any { coupon -> fits(coupon, goodsId, priceCeiling, takenCouponIds) }
        return if (fits) CouponStatus.AVAILABLE else CouponStatus.UNAVAILABLE
    }

    private fun fits(coupon: Coupon, goodsId: String?, priceCeiling: Double?, takenCouponIds: List<String>): Boolean =
        coupon.available != false &&
            coupon.state == Coupon.UseState.UNUSED.value &&
            coupon.id !in takenCouponIds &&
            (coupon.info?.goodsId == null || coupon.info.goodsId == goodsId) &&
            (priceCeiling == null || coupon.minPrice == null || coupon.minPrice <= priceCeiling)

    /**
     * Whether the coupon already on the order ([originalCouponId]) can stay on it: [find] looks it
     * up among [coupons] (or elsewhere) and finds it.
     */
    fun canKeepOriginalCoupon(originalCouponId: String?, coupons: List<Coupon>, find: (List<Coupon>, String) -> Coupon?): Boolean =
        !originalCouponId.isNullOrBlank() && find(coupons, originalCouponId) != null

    /**
     * The coupons an item of goods [goodsId] may take: those that fit it (see [resolve]) and the
     * one already on its order ([originalCouponId]).
     */
    fun availableCoupons(game: String?, goodsId: String?, originalCouponId: String?, coupons: List<Coupon>, takenCouponIds: List<String>): List<Coupon> =
        coupons.filter { it.id == originalCouponId || fits(it, goodsId, null, takenCouponIds) }

    /**
     * [resolve] for an item that has [selectedCouponId] picked; the coupon already on its order
     * ([originalCouponId]) also makes one available.
     */
    fun couponStatus(game: String?, goodsId: String?, selectedCouponId: String?, originalCouponId: String?, coupons: List<Coupon>, takenCouponIds: List<String>): CouponStatus =
        if (selectedCouponId.isNullOrBlank() && availableCoupons(game, goodsId, originalCouponId, coupons, takenCouponIds).isNotEmpty()) {
            CouponStatus.AVAILABLE
        } else {
            resolve(game, goodsId, selectedCouponId, null, coupons, takenCouponIds)
        }

    /** Same as [canKeepOriginalCoupon], under the name the selling panel's rows use. */
    fun hasOriginalCoupon(originalCouponId: String?, coupons: List<Coupon>, find: (List<Coupon>, String) -> Coupon?): Boolean =
        canKeepOriginalCoupon(originalCouponId, coupons, find)

    /** Same as [availableCoupons], under the name the selling panel's rows use. */
    fun getApplicableCoupons(game: String?, goodsId: String?, originalCouponId: String?, coupons: List<Coupon>, takenCouponIds: List<String>): List<Coupon> =
        availableCoupons(game, goodsId, originalCouponId, coupons, takenCouponIds)

    /** Same as [couponStatus], under the name the selling panel's rows use. */
    fun getCouponState(game: String?, goodsId: String?, selectedCouponId: String?, originalCouponId: String?, coupons: List<Coupon>, takenCouponIds: List<String>): CouponStatus =
        couponStatus(game, goodsId, selectedCouponId, originalCouponId, coupons, takenCouponIds)
}
