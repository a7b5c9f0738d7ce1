package com.netease.buff.points_coupons.model

import android.graphics.Color
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.userCenter.model.BenefitCouponDispenseSource
import com.squareup.moshi.Json
import sv.parseColor

/**
 * One benefit of the membership: its title and description, the coupons it hands out, since
 * when the user owns it (seconds) and the page it opens.
 */
data class Benefit(
    @Json(name = "title") val title: String = "",
    @Json(name = "description") val description: String? = null,
    @Json(name = "dispense_sources") val dispenseSources: List<BenefitCouponDispenseSource?>? = null,
    @Json(name = "timestamp") val timestamp: Long? = null,
    @Json(name = "owned") val owned: Boolean = false,
    @Json(name = "color") val colorRaw: String? = null,
    @Json(name = "entry") val entry: Entry? = null
) {
    /** The tint of an owned benefit's card; black when the server gives none it can read. */
    val color: Int
        get() = colorRaw?.let { runCatching { it.parseColor() }.getOrNull() } ?: Color.BLACK

    /** The benefit's row id in lists: its title, which no two benefits share. */
    fun getUniqueId(): String = title
}
