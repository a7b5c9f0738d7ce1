package com.netease.buff.market.model.manualConfirm

import com.netease.buff.core.model.jumper.Entry
import com.squareup.moshi.Json

/**
 * A manual-confirm step's shortcut to the Steam page that proves the trade: the page to open
 * ([entry], a web entry), its [title], and what a screenshot of it is kept as ([screenShotKey])
 * and shows ([screenShotSelectors], page elements).
 */
data class OrderDetailSteamQuickInfo(
    @Json(name = "entry") val entry: Entry? = null,
    @Json(name = "title") val title: String? = null,
    @Json(name = "screenshot_key") val screenShotKey: String? = null,
    @Json(name = "screenshot_selectors") val screenShotSelectors: List<String> = emptyList()
)
