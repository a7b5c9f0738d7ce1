package model

import com.squareup.moshi.Json

/** Terms of a listing shared by the listing screens and the listing preferences. */
object Listing {

    /** What an item is listed for; [id] is the value the server uses. */
    enum class ListingType(val id: String) {
        @Json(name = "sell")
        SELL("sell"),

        @Json(name = "rent")
        RENT("rent"),

        @Json(name = "sell_and_rent")
        SELL_AND_RENT("sell_and_rent")
    }
}
