package coupon

/** How a fee-discount coupon stands towards one item of the selling panel: [CouponStatus]. */
typealias CouponState = CouponStatus
