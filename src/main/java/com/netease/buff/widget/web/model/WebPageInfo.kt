package com.netease.buff.widget.web.model

import com.netease.buff.core.model.jumper.Entry
import com.squareup.moshi.Json

/**
 * What a web page tells the app about itself through the JS bridge ("webPageInfo"): whether it
 * can be shared or bookmarked, and an optional button that jumps to an in-app screen.
 */
data class WebPageInfo(
    @Json(name = "bookmark_id") val bookmarkId: String? = null,
    @Json(name = "share_data") val shareData: ShareData? = null,
    @Json(name = "jump_entry") val jumpEntry: JumpEntry? = null,
    /** Whether the user has bookmarked the page; null when the page does not say. */
    @Json(name = "favorite") val favorite: Boolean? = null
) {

    /** What the share button shares. */
    data class ShareData(
        @Json(name = "title") val title: String? = null,
        @Json(name = "desc") val desc: String? = null,
        @Json(name = "url") val url: String? = null,
        @Json(name = "thumbnail") val thumbnail: String? = null
    )

    /** A button labelled [text] that opens [entry]. */
    data class JumpEntry(
        @Json(name = "text") val text: String = "",
        @Json(name = "entry") val entry: Entry? = null
    )
}
