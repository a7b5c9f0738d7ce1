package util

import android.content.res.Resources
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.netease.buff.R

/**
 * Builds text with clickable links (the TextView needs a LinkMovementMethod).
 */
object LinkSpanHelper {

    /**
     * Appends each text of [links] (text to link key), wrapped in [linkPrefix] and [linkSuffix],
     * as a link in the link colour; a tap calls [onLinkClick] with the view and the link's key.
     */
    fun appendTemplate(
        builder: SpannableStringBuilder,
        resources: Resources,
        links: Map<String, String>,
        linkPrefix: String = "",
        linkSuffix: String = "",
        onLinkClick: (View, String) -> Unit
    ): SpannableStringBuilder {
        val color = ResourcesCompat.getColor(resources, R.color.text_link, null)
        for ((text, key) in links) {
            val start = builder.length
            builder.append(linkPrefix).append(text).append(linkSuffix)
            builder.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    onLinkClick(widget, key)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = color
                    ds.isUnderlineText = false
                }
            }, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return builder
    }
}
