package coupon

/**
 * How a fee-discount coupon stands towards one item of a listing.
 */
enum class CouponStatus {
    /** A coupon could be applied to the item. */
    AVAILABLE,

    /** A coupon is applied to the item. */
    PICKED,

    /** No coupon applies to the item. */
    UNAVAILABLE,
}
