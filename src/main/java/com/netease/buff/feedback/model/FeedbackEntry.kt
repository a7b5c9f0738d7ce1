package com.netease.buff.feedback.model

import com.netease.buff.R
import com.squareup.moshi.Json

/**
 * One feedback of the user, as listed in the feedback history. [status] holds the state value
 * and its display text; [time] is in seconds. [hasUnread] is cleared once the user opens it.
 */
data class FeedbackEntry(
    @Json(name = "id") val id: String,
    @Json(name = "content") val content: String = "",
    @Json(name = "created_at") val time: Long = 0L,
    @Json(name = "status") val status: List<String> = listOf(State.UNKNOWN.value, ""),
    @Json(name = "status_color") val statusColor: String? = null,
    @Json(name = "has_unread") var hasUnread: Boolean = false
) {
    /** The states of a feedback and the colour each is shown in. */
    enum class State(val value: String, val colorResId: Int) {
        NO_REPLY("no_reply", R.color.highlight_text),
        REPLIED("replied", R.color.emphasis_text),
        CLOSED("closed", R.color.gray_text),
        UNKNOWN("unknown", R.color.default_state_text)
    }
}
