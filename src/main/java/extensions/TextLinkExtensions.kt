package extensions

import android.graphics.Paint
import android.widget.TextView

/** Shows the text as a link: underlined. */
fun TextView.applyLinkStyle() {
    paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
}

/** Runs [action] when the link text is tapped. */
fun TextView.setLinkClick(action: () -> Unit) {
    setOnClickListener { action() }
}
