package com.netease.buff.userCenter.model

import android.graphics.Color
import com.squareup.moshi.Json
import nv.UniqueItem
import sv.parseColor

/**
 * One of the user's Steam friends: who they are, their state (text and colour as the server
 * gives them) and whether the user already invited them.
 */
data class SteamFriend(
    @Json(name = "steamid") val steamId: String,
    @Json(name = "avatar") val avatar: String? = null,
    @Json(name = "nickname") val nickname: String? = null,
    @Json(name = "state") val state: String? = null,
    @Json(name = "state_color") val stateColorRaw: String? = null,
    @Json(name = "invited") val invited: Boolean? = null
) : UniqueItem {

    /** The state's colour; grey when the server gives none or one that cannot be read. */
    val stateColor: Int
        get() = stateColorRaw?.let { runCatching { it.parseColor() }.getOrNull() } ?: Color.GRAY

    override val uniqueId: String
        get() = steamId
}
