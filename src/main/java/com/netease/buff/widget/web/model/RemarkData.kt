package com.netease.buff.widget.web.model

import com.squareup.moshi.Json

/** A remark a web page has saved on an asset ("editRemark"), for the app's lists to show. */
data class RemarkData(
    @Json(name = "goods_id") val goodsId: String? = null,
    @Json(name = "assetid") val assetId: String = "",
    @Json(name = "remark_color") val remarkColor: String? = null,
    @Json(name = "remark") val remark: String? = null
)
