package orders

import com.squareup.moshi.Json

/**
 * The kind of order a bill order came from, as in its `type`: a sell order, a buy order or an
 * auction. [value] is the string the server uses.
 */
enum class OrderType(val value: String) {
    @Json(name = "sell_order")
    SELL_ORDER("sell_order"),

    @Json(name = "buy_order")
    BUY_ORDER("buy_order"),

    @Json(name = "auction_order")
    AUCTION_ORDER("auction_order")
}
