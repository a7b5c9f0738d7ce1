package app.trade.state

/**
 * Where a buy order is placed from; [value] goes out as the pay pre-check's `source`. A changed
 * price replaces the old buy order.
 */
enum class BuyOrderSource(val value: String) {
    CREATE("create"),
    CHANGE_PRICE("change_price")
}
