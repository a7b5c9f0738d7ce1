package com.netease.buff.listing.creation.network.response

import api.BaseResponse
import com.squareup.moshi.Json
import model.Listing

/**
 * The user's listing preferences for rent (`/api/market/rent_order/get_prefer`): the listing type
 * picked by default, the rent days and the deposit rate filled in by default, each with the switch
 * that turns it on. Saved with the same keys by `set_prefer`.
 */
class RentPreferenceResponse(@Json(name = "data") val data: Data) : BaseResponse() {

    data class Data(
        @Json(name = "auto_select_order_type") val shelveOrderEnabled: Boolean = false,
        @Json(name = "shelve_order_type") val shelveOrderType: Listing.ListingType? = null,
        @Json(name = "auto_fill_rent_day") val rentDayEnabled: Boolean = false,
        @Json(name = "rent_out_day") val rentOutDay: Int? = null,
        @Json(name = "auto_fill_security_price") val securityPriceEnabled: Boolean = false,
        @Json(name = "security_price_rate") val securityPriceRate: Double? = null,
        @Json(name = "default_rent_days") val defaultRentDays: Int = 8,
        /** The range of rent days the user may fill in. */
        @Json(name = "max_rent_days") val maxRentDays: Int? = null,
        @Json(name = "min_rent_days") val minRentDays: Int? = null,
        /** The range of the deposit rate (a multiple of the price) the user may fill in. */
        @Json(name = "max_security_price_rate") val maxSecurityPriceRate: Double? = null,
        @Json(name = "min_security_price_rate") val minSecurityPriceRate: Double? = null,
    )
}
