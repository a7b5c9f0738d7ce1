package app.coupon

/** Which fee-discount coupons an item of a listing may take: [coupon.CouponStatusResolver]. */
typealias CouponEligibility = coupon.CouponStatusResolver
