package coupon

/** Which fee-discount coupons an item of the selling panel may take: [CouponStatusResolver]. */
typealias FeeDiscountCoupons = CouponStatusResolver
