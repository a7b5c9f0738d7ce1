package com.netease.buff.topic.model

import com.netease.buff.core.model.jumper.Entry
import com.squareup.moshi.Json

/** An announcement shown above the topic list; a tap opens its [entry], when it has one. */
data class TopicAnnouncementItem(
    @Json(name = "content") val content: String,
    @Json(name = "entry") val entry: Entry? = null
) {
    /** The announcement's text. */
    val text: String get() = content
}
