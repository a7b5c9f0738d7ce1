package pay.internal

/**
 * The payment SDK an external payment goes through; picked from the pay method code by PayImpl,
 * and run by ExternalPayHelper.
 */
enum class ExternalPayMethod {
    ALIPAY,
    ALIPAY_ZFT,
    WE_CHAT,
    NETEASE_PAY,
}
