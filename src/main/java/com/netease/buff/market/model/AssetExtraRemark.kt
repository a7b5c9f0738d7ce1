package com.netease.buff.market.model

import com.squareup.moshi.Json

/**
 * 用户给资产添加的备注
 *
 * @property remark 备注文字
 */
data class AssetExtraRemark(
    @Json(name = "remark") val remark: String? = null
)
