package order

import com.squareup.moshi.Json

/**
 * What an order trades: a sale ([SELL]) or a lease ([RENT]), as in a bill order's `order_type`;
 * [SELL_ORDER], [BUY_ORDER] and [AUCTION_ORDER] are the `type` strings of the order a bill came
 * from. [value] is the string the server uses.
 */
enum class OrderType(val value: String) {
    @Json(name = "sell")
    SELL("sell"),

    @Json(name = "rent")
    RENT("rent"),

    @Json(name = "sell_order")
    SELL_ORDER("sell_order"),

    @Json(name = "buy_order")
    BUY_ORDER("buy_order"),

    @Json(name = "auction_order")
    AUCTION_ORDER("auction_order")
}
