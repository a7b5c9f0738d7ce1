package com.netease.buff.market.model

import com.squareup.moshi.Json

/**
 * A way a goods' paint-wear ranking can be ordered; [items] are the choices offered, each with
 * the label shown and the value sent as `rank_type`.
 */
data class RankType(
    @Json(name = "items") val items: List<RankTypeItem> = emptyList()
) {
    data class RankTypeItem(
        @Json(name = "text") val text: String,
        @Json(name = "value") val value: String
    )
}

/**
 * An order of a goods' paint-wear ranking that the goods offers: the label shown and the value sent
 * as `order_type`.
 */
data class RankOrderType(
    @Json(name = "text") val text: String,
    @Json(name = "value") val value: String
)
