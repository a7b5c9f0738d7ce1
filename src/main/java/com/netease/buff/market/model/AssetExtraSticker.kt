package com.netease.buff.market.model

import com.squareup.moshi.Json

/**
 * 资产上的一张贴纸（或布章）
 *
 * @property wearPercentage 贴纸磨损，如 "80%"；无磨损时为空
 * @property type 种类："patch" 为布章，其他为贴纸
 */
data class AssetExtraSticker(
    @Json(name = "name") val name: String? = null,
    @Json(name = "img_url") val imageUrl: String? = null,
    @Json(name = "wear") val wear: Double? = null,
    @Json(name = "wear_percentage") val wearPercentage: String? = null,
    @Json(name = "type") val type: String? = null,
    /** 贴纸的价值（默认货币），用于计算贴纸溢价 */
    @Json(name = "value") val valueText: String? = null
)
