package com.netease.buff.tradeUpContract.model

import com.squareup.moshi.Json

/** The user's own customized goods of one float mode, as kept on the device. */
data class CustomizeGoodsListContainer(
    @Json(name = "items") val items: List<CustomizeGoods>
)
