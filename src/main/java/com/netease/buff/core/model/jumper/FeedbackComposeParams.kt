package com.netease.buff.core.model.jumper

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * Params of a link that opens the feedback composer: the topic picked on the help page ([path])
 * and the record the feedback is about ([item]), both shown above the text box.
 */
data class FeedbackComposeParams(
    @Json(name = "path") val path: Path? = null,
    @Json(name = "item") val item: Item? = null
) : Serializable {

    data class Path(
        @Json(name = "text") val text: String = ""
    ) : Serializable

    /** A related record; [createdAt] is in seconds, [subtitleColor] a colour string. */
    data class Item(
        @Json(name = "created_at") val createdAt: String? = null,
        @Json(name = "icon_url") val iconUrl: String? = null,
        @Json(name = "name") val name: String? = null,
        @Json(name = "price") val price: String? = null,
        @Json(name = "subtitle") val subtitle: String? = null,
        @Json(name = "subtitle_color") val subtitleColor: String? = null
    ) : Serializable
}
