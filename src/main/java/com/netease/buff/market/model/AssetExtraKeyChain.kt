package com.netease.buff.market.model

import com.squareup.moshi.Json

/**
 * 资产上挂的挂件
 *
 * @property text 挂件的说明文字（名称与图案模板）
 * @property label 标签上显示的短文字
 */
data class AssetExtraKeyChain(
    @Json(name = "text") val text: String? = null,
    @Json(name = "label") val label: String? = null
)
