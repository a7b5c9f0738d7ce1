package com.netease.buff.core.model.jumper

import com.squareup.moshi.Json

/**
 * Params of [Entry.Type.BOOKMARKS]: which bookmarks ("sell_order", "news" or "goods").
 */
data class BookMarkParams(
    @Json(name = "type") val type: String,
)
