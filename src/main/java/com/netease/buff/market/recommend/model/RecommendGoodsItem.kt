package com.netease.buff.market.recommend.model

import com.netease.buff.market.model.Goods
import com.squareup.moshi.Json

/**
 * A recommended goods; [goods] is null for an entry the server could not fill.
 */
data class RecommendGoodsItem(
    @Json(name = "goods") val goods: Goods? = null
)
