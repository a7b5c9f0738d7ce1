package com.netease.buff.core.model.config

import android.graphics.Color
import com.netease.buff.core.model.jumper.Entry
import com.squareup.moshi.Json

/**
 * The "splash" block of the launch config ([com.netease.buff.core.model.AppDataConfig]): the
 * images the launch screen may show instead of the logo, each for its own time window.
 */
data class SplashConfig(
    @Json(name = "enabled") val enabled: Boolean = true,
    @Json(name = "images") val images: List<SplashImage> = emptyList()
) {

    /**
     * One splash image. [duration] is how long it stays up (ms); [entry] is what a tap on it (or
     * on its guide) opens. [startTime] and [endTime] (s since the epoch) bound when it is shown.
     */
    data class SplashImage(
        @Json(name = "id") val id: Long = 0L,
        @Json(name = "url") val url: String = "",
        @Json(name = "background_color") val backgroundColorText: String? = null,
        @Json(name = "entry") val entry: Entry? = null,
        @Json(name = "show_guide") val showGuide: Boolean? = null,
        @Json(name = "guide_text") val guideText: String? = null,
        @Json(name = "duration") val duration: Long? = null,
        @Json(name = "start_time") val startTime: Long? = null,
        @Json(name = "end_time") val endTime: Long? = null
    ) {
        /** The colour behind the image ("#rrggbb"); null when absent or not a colour. */
        val backgroundColor: Int?
            get() = backgroundColorText?.let { runCatching { Color.parseColor(it) }.getOrNull() }

        /** Whether the image is meant to show at [nowSeconds]. */
        fun isShownAt(nowSeconds: Long): Boolean =
            url.isNotBlank() && (startTime == null || startTime <= nowSeconds) && (endTime == null || nowSeconds < endTime)
    }
}
