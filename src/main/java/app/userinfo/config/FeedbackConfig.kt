/*
 * Saves the draft feedback email and content as strings, and caches the feedback announcement as
 * JSON under "feedback_announcement".
 */
package app.userinfo.config

import app.settings.KeyJoiner
import com.netease.buff.core.model.config.NoteTextConfig
import preference.StringPreference
import preference.json

/**
 * 反馈中心偏好与公告缓存。
 */
object FeedbackConfig : KeyJoiner() {
    private val emailDelegate = StringPreference("feedback_email")
    var email by emailDelegate

    private val contentDelegate = StringPreference("feedback_content")
    var content by contentDelegate

    private val announcementDelegate = json<NoteTextConfig>(
        NoteTextConfig::class.java,
        { "feedback_announcement" },
        false,
        false,
        null,
        null,
        null
    )
    var announcement by announcementDelegate
}
