package app.auction

import com.squareup.moshi.Json

/**
 * The state of an auction as a whole: still running, ended with a winning bid, bought out, ended
 * without a winner, or cancelled by the seller.
 */
enum class AuctionState {
    @Json(name = "pending") PENDING,
    @Json(name = "success") SUCCESS,
    @Json(name = "buy_out") BUY_OUT,
    @Json(name = "fail") FAIL,
    @Json(name = "cancel") CANCEL
}
