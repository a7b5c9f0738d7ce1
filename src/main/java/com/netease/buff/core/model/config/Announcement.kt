package com.netease.buff.core.model.config

import android.content.res.Resources
import android.graphics.drawable.Drawable
import app.drawable2.MarqueeDrawable
import com.netease.buff.core.model.jumper.Entry
import com.netease.ps.sparrow.activity.ActivityLaunchable
import com.squareup.moshi.Json

/**
 * One announcement the server posts for a scene of the app
 * ([com.netease.buff.announcement.model.AnnouncementScenes]): its [id] (recorded once read),
 * [title], [content] (shown as a scrolling line) and the [link] a tap on it opens.
 */
data class Announcement(
    @Json(name = "id") val id: String,
    @Json(name = "title") val title: String? = null,
    @Json(name = "content") val content: String? = null,
    @Json(name = "link") val link: String? = null,
    @Json(name = "button_text") val buttonText: String? = null
) {

    /** Whether a tap opens something: only with a non-blank [link]. */
    fun hasAction(): Boolean = !link.isNullOrBlank()

    /** Opens [link] as a web page; does nothing without one. */
    fun performAction(launchable: ActivityLaunchable) {
        val url = link?.takeIf { it.isNotBlank() } ?: return
        Entry(type = Entry.Type.WEB.value, url = url).launch(launchable)
    }

    /** The scrolling line of [content], in [textColor] on [bgColor]. */
    fun createBackground(resources: Resources, textColor: Int, bgColor: Int): Drawable =
        MarqueeDrawable.create(resources, content.orEmpty(), textColor = textColor, bgColor = bgColor)

    /** Whether [background] is not this announcement's scrolling line, so a new one is needed. */
    fun isBackgroundStale(background: Drawable?): Boolean = (background as? MarqueeDrawable)?.text != content.orEmpty()
}
