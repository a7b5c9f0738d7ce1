package com.netease.buff.market.model

import com.squareup.moshi.Json

/**
 * One style a buy order asks for (a wear range, a pattern, a sticker, ...), as sent in the
 * `specific` list of the buy-order requests; the server answers with [BuyOrder.SpecificTag]s.
 *
 * @property type the kind of style
 * @property value the chosen value of that kind
 */
data class SpecificType(
    @Json(name = "type") val type: String,
    @Json(name = "value") val value: String
)
