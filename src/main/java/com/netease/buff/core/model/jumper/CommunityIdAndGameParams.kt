package com.netease.buff.core.model.jumper

import com.squareup.moshi.Json

/**
 * Params of [Entry.Type.USER_SHOW_DETAIL]: the preview and its game.
 */
data class CommunityIdAndGameParams(
    @Json(name = "preview_id") val previewId: String,
    @Json(name = "game") val game: String? = null,
)
