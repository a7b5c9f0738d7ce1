package com.netease.buff.market.model

import android.graphics.Color
import com.squareup.moshi.Json

/**
 * 资产上镶嵌的一颗宝石
 *
 * @property color 边框颜色，如 "#FF8800"
 * @property isBug 异常宝石，单独显示等级
 */
data class AssetExtraGem(
    @Json(name = "icon_url") val iconUrl: String? = null,
    @Json(name = "color") val color: String? = null,
    @Json(name = "level") val level: Int = 0,
    @Json(name = "is_bug") val isBug: Boolean = false
) {
    /** [color] as a colour int; opaque black when it can't be parsed. */
    val colorInt: Int
        get() = color?.let { runCatching { Color.parseColor(it) }.getOrNull() } ?: Color.BLACK
}
