package util

import android.text.TextUtils
import android.widget.TextView

/**
 * Header texts (count and total value lines above lists) are a single line, cut at the end when
 * the value is too long.
 */
fun TextView.applyDefaults() {
    maxLines = 1
    ellipsize = TextUtils.TruncateAt.END
}

/**
 * Clears what the previous bind showed, before a header text is bound to a new page.
 */
fun TextView.resetState() {
    text = ""
}
