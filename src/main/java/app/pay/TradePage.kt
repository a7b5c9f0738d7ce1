package app.pay

/**
 * The screen a payment or a trade action starts from; the pay flow uses it to decide where to
 * return and what to refresh afterwards.
 */
enum class TradePage {
    GOODS_DETAILS,
    BATCH_PURCHASE,
    BUY_HISTORY,
    BUY_HISTORY_LIST,
    SELL,
    SELL_STORE,
    SELL_BOOKMARKED,
    SELL_HISTORY,
    SUPPLY,
    MULTI_SUPPLY,
    LEASE,
    RENT_IN_HISTORY,
    RENT_IN_HISTORY_RETURN,
    RENT_OUT_HISTORY,
    TRADE_CENTER_BATCHED,
    TRADE_CENTER_DELIVERY_ACCEPT,
    TRADE_CENTER_DELIVERY_BATCHED_FOR_SELL,
    TRADE_CENTER_DELIVERY_BATCHED_FOR_RENT,
    TRADE_CENTER_RETRIEVAL_ACCEPT
}
