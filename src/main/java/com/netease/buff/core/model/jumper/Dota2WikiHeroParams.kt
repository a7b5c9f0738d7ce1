package com.netease.buff.core.model.jumper

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * Params of a link that opens the wiki page of the hero [heroId].
 */
data class Dota2WikiHeroParams(
    @Json(name = "hero_id") val heroId: String = ""
) : Serializable {

    /** A hero page needs the hero. */
    val isValid: Boolean
        get() = heroId.isNotBlank()
}
