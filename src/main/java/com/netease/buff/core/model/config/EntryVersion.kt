package com.netease.buff.core.model.config

import com.squareup.moshi.Json

/**
 * The lowest app version an [com.netease.buff.core.model.jumper.Entry] needs ("min_version"):
 * older apps show [versionName] in a prompt instead of opening the page.
 */
data class EntryVersion(
    @Json(name = "version_code") val versionCode: Int = 0,
    @Json(name = "version_name") val versionName: String = "",
)
