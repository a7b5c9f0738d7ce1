package com.netease.buff.market.model

import com.squareup.moshi.Json
import ui.dialog.FieldValidator

/**
 * The `goods_info` block of a market goods: its icons and its tags.
 */
data class MarketGoodsBasicInfo(
    @Json(name = "icon_url") val iconUrl: String,
    @Json(name = "original_icon_url") val originalIconUrl: String? = null,
    @Json(name = "info") val info: Info = Info()
) {
    /** The goods' tags (type, rarity, quality, exterior ...), keyed by category. */
    data class Info(
        @Json(name = "tags") val tags: Map<String, GoodsTag> = emptyMap()
    )

    /** The icon shown in lists; same as [iconUrl]. */
    val iconImageUrl: String get() = iconUrl

    fun isValid(): Boolean = FieldValidator.validateString("icon_url", iconUrl)
}
