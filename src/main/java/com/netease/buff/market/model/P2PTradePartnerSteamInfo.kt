package com.netease.buff.market.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import extensions.parseColorOrNull
import java.util.concurrent.ConcurrentHashMap

/**
 * The Steam profile of the other side of a P2P trade, as the server reports it, so that the user
 * can check it against the Steam confirmation. A private profile carries only the id (and maybe
 * the name).
 */
@JsonClass(generateAdapter = true)
data class P2PTradePartnerSteamInfo(
    @Json(name = "steamid") val steamId: String? = null,
    @Json(name = "nickname") val nickname: String? = null,
    @Json(name = "avatar") val avatar: String? = null,
    @Json(name = "level") val level: String? = null,
    @Json(name = "level_color") val levelColor: String? = null,
    @Json(name = "level_background_color") val levelBackgroundColor: String? = null,
    @Json(name = "steam_age") val steamAge: String? = null,
    @Json(name = "is_private") val isPrivate: Boolean = false
) {

    /** The form the screens show. */
    fun toDisplay(): P2PTradePartnerSteamInfoDisplay = P2PTradePartnerSteamInfoDisplay(
        steamId = steamId,
        steamName = nickname,
        steamAvatar = avatar,
        steamLevel = level,
        steamLevelTextColor = levelColor?.parseColorOrNull(),
        steamLevelBackgroundColor = levelBackgroundColor?.parseColorOrNull(),
        steamAge = steamAge,
        isInfoPrivate = isPrivate
    )

    companion object {
        /** The partner info last fetched, by bill order id. */
        val cache: MutableMap<String, P2PTradePartnerSteamInfo> = ConcurrentHashMap()

        fun cache(): MutableMap<String, P2PTradePartnerSteamInfo> = cache
    }
}
