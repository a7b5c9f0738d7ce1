package com.netease.buff.core.model.jumper

import com.squareup.moshi.Json

/**
 * Params of a jump into the auction zone: the id of the tab to show
 * ([com.netease.buff.core.model.config.ZoneAuctionTabConfig.ZoneAuctionTab.id]).
 */
data class ZoneAuctionParams(
    @Json(name = "tab_id") val tabId: String? = null
)
