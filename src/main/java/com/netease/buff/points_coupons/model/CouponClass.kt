package com.netease.buff.points_coupons.model

import android.graphics.Color
import com.netease.buff.core.model.jumper.Entry
import com.squareup.moshi.Json
import sv.parseColor

/**
 * A kind of coupon the points store exchanges for [points]: its card (name, description, tint),
 * whether it can be exchanged now ([exchangeable], [dispense]), the page of its details and the
 * page to open once it has been exchanged.
 */
data class CouponClass(
    @Json(name = "id") val id: String? = null,
    @Json(name = "name") val name: String = "",
    @Json(name = "description") val description: String? = null,
    @Json(name = "color") val colorRaw: String? = null,
    @Json(name = "points") val points: Int? = null,
    @Json(name = "coupon_type") val couponType: String? = null,
    @Json(name = "exchangeable") val exchangeable: Boolean = false,
    @Json(name = "details_entry") val detailsEntry: Entry? = null,
    @Json(name = "after_exchange_entry") val afterExchangeEntry: Entry? = null,
    @Json(name = "dispense") val dispense: Dispense? = null
) {
    /** Whether coupons of the class are handed out now; if not, [message] tells why. */
    data class Dispense(
        @Json(name = "available") val available: Boolean = false,
        @Json(name = "message") val message: String? = null
    )

    /** The tint of the card; black when the server gives none it can read. */
    val color: Int
        get() = colorRaw?.let { runCatching { it.parseColor() }.getOrNull() } ?: Color.BLACK

    /** The points cost as shown on the card. */
    val pointsText: String
        get() = points?.toString() ?: ""
}
