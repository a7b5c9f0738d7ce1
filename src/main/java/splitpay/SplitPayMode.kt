package splitpay

/**
 * What a split payment (one order paid in several parts) pays for: a single purchase, a single
 * rental, a buy order or an accepted bargain. Each has its own endpoints and id parameter.
 */
enum class SplitPayMode {
    SINGLE_BUY,
    SINGLE_RENT,
    BUY_ORDER,
    BARGAIN
}
