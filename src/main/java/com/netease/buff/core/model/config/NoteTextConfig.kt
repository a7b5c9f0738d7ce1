package com.netease.buff.core.model.config

import android.graphics.Color
import android.text.Html
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.netease.buff.core.model.jumper.Entry
import com.squareup.moshi.Json
import extensions.toLaunchable

/**
 * A note shown in a line or block above a list or form (delivery, bargain rules, pay method notes,
 * announcements). [content] is HTML. Colours are "#AARRGGBB" or "#RRGGBB" strings.
 * A note with a [fadeColor] scrolls as a one-line marquee that fades into that colour, which also
 * fills its container unless [background] is given. A click opens [entry], else the web page at [url].
 */
data class NoteTextConfig(
    @Json(name = "content") val content: String,
    @Json(name = "entry") val entry: Entry? = null,
    @Json(name = "ts") val ts: Long? = null,
    @Json(name = "background") val background: String? = null,
    @Json(name = "text_size") val textSizeSp: Int? = null,
    @Json(name = "fade_color") val fadeColor: String? = null,
    @Json(name = "text_color") val textColor: String? = null,
    @Json(name = "url") val url: String? = null,
) {

    /** The entry a click opens: [entry], else a web entry for [url], else none. */
    val clickEntry: Entry?
        get() = entry ?: url?.takeIf { it.isNotBlank() }?.let { Entry(type = Entry.Type.WEB.value, url = it) }

    companion object {
        /**
         * Shows [config] in [textView], with [container] as the block that holds it. Without a
         * config (or with empty content) the container is hidden.
         */
        fun bind(config: NoteTextConfig?, textView: TextView, container: View = textView) {
            if (config == null || config.content.isBlank()) {
                container.visibility = View.GONE
                return
            }
            config.applyTo(textView, container)
        }

        internal fun parseColor(color: String?): Int? = color?.let { runCatching { Color.parseColor(it) }.getOrNull() }
    }
}

/**
 * Shows this note in [textView] (and shows [container], filling it with the note's background).
 */
fun NoteTextConfig.applyTo(textView: TextView, container: View = textView) {
    container.visibility = View.VISIBLE
    textView.visibility = View.VISIBLE
    textView.text = Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY)
    textSizeSp?.let { textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, it.toFloat()) }
    NoteTextConfig.parseColor(textColor)?.let { textView.setTextColor(it) }
    NoteTextConfig.parseColor(background ?: fadeColor)?.let { container.setBackgroundColor(it) }
    if (fadeColor != null) {
        textView.isSingleLine = true
        textView.ellipsize = TextUtils.TruncateAt.MARQUEE
        textView.marqueeRepeatLimit = -1
        textView.isHorizontalFadingEdgeEnabled = true
        textView.isSelected = true
    } else {
        textView.movementMethod = LinkMovementMethod.getInstance()
    }
    val target = clickEntry
    if (target == null) {
        container.setOnClickListener(null)
        container.isClickable = false
    } else {
        container.setOnClickListener { view ->
            target.launch(view.context.toLaunchable())
        }
    }
}
