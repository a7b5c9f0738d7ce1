package app.auction

import com.squareup.moshi.Json

/**
 * The state of a buyer's bid on an auction, as the server reports it: created (and whether it
 * leads or was outbid), its deposit being paid, failed, cancelled, won by buy-out or won.
 */
enum class BidStatus {
    @Json(name = "init") INIT,
    @Json(name = "created") CREATED,
    @Json(name = "created_leading") CREATED_LEADING,
    @Json(name = "created_out") CREATED_OUT,
    @Json(name = "paying") PAYING,
    @Json(name = "pay_fail") PAY_FAIL,
    @Json(name = "fail") FAIL,
    @Json(name = "cancel") CANCEL,
    @Json(name = "buyout") BUYOUT,
    @Json(name = "success") SUCCESS
}
