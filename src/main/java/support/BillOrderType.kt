package support

/**
 * What a bill is paid for, which decides the coupons that apply to it; [value] is the bill flow
 * (coupon group) the API knows.
 */
enum class BillOrderType(val value: String) {
    WITHDRAW("withdraw"),
    REDUCTION("reduction"),
    RENAME("rename"),
    STORE_RENAME("store_rename"),
    FEE_DISCOUNT("fee_discount")
}
