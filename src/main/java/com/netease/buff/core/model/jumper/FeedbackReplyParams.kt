package com.netease.buff.core.model.jumper

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * Params of a link that opens a reply to the feedback [originId]; [replyId] names the reply the
 * link was sent with.
 */
data class FeedbackReplyParams(
    @Json(name = "origin_id") val originId: String? = null,
    @Json(name = "reply_id") val replyId: String? = null
) : Serializable {

    /** A reply needs the feedback it answers. */
    val isValid: Boolean
        get() = !originId.isNullOrBlank()
}
