package com.netease.buff.core.model.config

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * The auction zone tabs of one game, as the launch config's "zone_auction_tab_config" map holds
 * them per game ([com.netease.buff.core.model.AppDataConfig]).
 */
data class ZoneAuctionTabConfig(
    @Json(name = "tabs") val tabs: List<ZoneAuctionTab> = emptyList()
) {
    /**
     * One tab: [id] names it, [title] labels it, [url] is the API path its list loads from,
     * [filterSource] the filter set it offers and [key] the event reported when it is shown.
     */
    data class ZoneAuctionTab(
        @Json(name = "id") val id: String,
        @Json(name = "title") val title: String,
        @Json(name = "url") val url: String,
        @Json(name = "filter_source") val filterSource: String,
        @Json(name = "key") val key: String
    ) : Serializable
}
