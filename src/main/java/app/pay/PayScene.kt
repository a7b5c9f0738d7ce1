package app.pay

/**
 * Where a payment was started from. It picks the texts of the wait-for-confirmation dialogs and
 * what happens once an external payment is paid (close the page, refresh the history, ...).
 */
enum class PayScene {
    BUY_ITEM,
    BUY_HISTORY,
    BATCH_BUY,
    BARGAIN_CREATION,
    BARGAIN_HISTORY,
    BUY_ORDER_CREATION,
    BUY_ORDER_HISTORY,
    AUCTION_LISTING,
    AUCTION_BID_PRICE,
    RENT_IN,
    RENT_RENEW,
    RENT_HISTORY,
}
