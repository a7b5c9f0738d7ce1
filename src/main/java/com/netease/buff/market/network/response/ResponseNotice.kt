package com.netease.buff.market.network.response

import android.graphics.Color
import com.squareup.moshi.Json

/**
 * A line of notice a list answer brings to show above the list; [color] is its text colour
 * ("#RRGGBB" or "RRGGBB"), none for the default.
 */
data class ResponseNotice(
    @Json(name = "text") val text: String? = null,
    @Json(name = "color") val color: String? = null
) {
    /** The text colour, null when none or unreadable. */
    val textColor: Int?
        get() = color?.takeIf { it.isNotBlank() }?.let {
            try {
                Color.parseColor(if (it.startsWith("#")) it else "#$it")
            } catch (e: IllegalArgumentException) {
                null
            }
        }
}
