package com.netease.buff.feedback.network.response

import api.BaseResponse
import com.squareup.moshi.Json

/** The note above the feedback form: its [Announcement.text] (may be empty) and the [Announcement.url] it opens. */
class FeedbackAnnouncementResponse(
    @Json(name = "data") val data: Announcement
) : BaseResponse() {

    data class Announcement(
        @Json(name = "text") val text: String? = null,
        @Json(name = "url") val url: String? = null
    )
}
