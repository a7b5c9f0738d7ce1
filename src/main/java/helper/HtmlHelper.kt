package helper

import android.text.Spanned
import androidx.core.text.HtmlCompat

/**
 * Turns texts holding HTML markup into styled text for text views.
 */
object HtmlHelper {

    /** Parses [source] as HTML (legacy mode: block elements are separated by blank lines). */
    fun fromHtml(source: String): Spanned = HtmlCompat.fromHtml(source, HtmlCompat.FROM_HTML_MODE_LEGACY)
}
