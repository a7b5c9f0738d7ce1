package com.netease.buff.core.model.config

import com.squareup.moshi.Json

/**
 * A game the market trades, as the launch config lists it: [id] is its short name ("csgo"),
 * [appId] its Steam app id ("730"). Games needing a newer app than [minAppVersion] are hidden.
 */
data class Game(
    @Json(name = "id") val id: String,
    @Json(name = "app_id") val appId: String,
    @Json(name = "name") val name: String,
    @Json(name = "community_name") val communityName: String? = null,
    @Json(name = "code") val code: String? = null,
    @Json(name = "type") val type: String? = null,
    @Json(name = "icon_url") val iconUrl: String? = null,
    @Json(name = "min_app_version") val minAppVersion: Int = 0,
    /** Whether the game's sell orders may be kept as drafts (unlisted) until their coupon applies. */
    @Json(name = "draft_order_enabled") val draftOrderEnabled: Boolean = false,
) {
    companion object {
        /** The games offered before the server's config has been fetched. */
        fun defaultGames(): List<Game> = listOf(
            Game(id = "csgo", appId = "730", name = "CS2", communityName = "csgo", code = "csgo"),
            Game(id = "dota2", appId = "570", name = "Dota 2", communityName = "dota2", code = "dota2"),
        )
    }
}
