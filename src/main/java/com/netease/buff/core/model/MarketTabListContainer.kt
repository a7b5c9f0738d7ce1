package com.netease.buff.core.model

import com.netease.buff.market.model.MarketTabItem
import com.squareup.moshi.Json

/** A game's market tabs wrapped in an object, to store them as JSON. */
data class MarketTabListContainer(
    @Json(name = "tab_items") val tabItems: List<MarketTabItem>
)
