package ui.dialog

import androidx.core.text.HtmlCompat

/**
 * Turns HTML text from the server into styled text.
 */
object HtmlFormatter {

    /** The styled text of [html]; null or empty gives "". */
    fun parseHtml(html: String?): CharSequence {
        if (html.isNullOrEmpty()) {
            return ""
        }
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }
}
