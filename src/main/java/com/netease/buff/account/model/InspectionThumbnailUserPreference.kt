package com.netease.buff.account.model

import com.squareup.moshi.Json

/**
 * The user's own choice about the inspection screenshots in goods lists (the user meta's
 * `preview_screenshots`), for users allowed to switch them.
 */
enum class InspectionThumbnailUserPreference {
    /** Screenshots shown. */
    @Json(name = "on")
    ON,

    /** Screenshots hidden. */
    @Json(name = "off")
    OFF
}
