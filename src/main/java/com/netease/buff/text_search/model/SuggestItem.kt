package com.netease.buff.text_search.model

import com.netease.buff.core.model.jumper.Entry
import com.squareup.moshi.Json

/**
 * A line of the search suggestion list; picking it searches for [text] unless the kind says
 * otherwise.
 */
sealed class SuggestItem {
    abstract val text: String

    /** A suggestion of the server; with a [goodsId] it opens that goods. */
    data class Base(
        @Json(name = "text") override val text: String,
        @Json(name = "goods_id") val goodsId: String? = null
    ) : SuggestItem()

    /** A suggestion of the text search config, which opens [entry]. */
    data class Config(override val text: String, val entry: Entry?) : SuggestItem()

    /** A tag to filter by. */
    data class Tag(override val text: String) : SuggestItem()
}
