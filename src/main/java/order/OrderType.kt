package order

import com.squareup.moshi.Json

/**
 * What an order trades: a sale ([SELL]) or a lease ([RENT]), as in a bill order's `order_type`.
 * [value] is the string the server uses. The kind of order a bill came from is [orders.OrderType].
 */
enum class OrderType(val value: String) {
    @Json(name = "sell")
    SELL("sell"),

    @Json(name = "rent")
    RENT("rent")
}
