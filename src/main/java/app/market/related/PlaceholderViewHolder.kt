/*
 * Fills a list slot with invisible two-line text, so it takes up space like a text cell. bind has
 * nothing to show.
 */
package app.market.related

import android.annotation.SuppressLint
import android.graphics.Color
import android.widget.TextView
import ui.dialog.BaseAdapter
import util.dpToPx

@SuppressLint("SetTextI18n")
internal class PlaceholderViewHolder(view: TextView) : BaseAdapter.ViewHolder<Unit>(view) {
    val textView: TextView = view

    init {
        textView.setTextColor(Color.TRANSPARENT)
        // Two lines of dashes drawn in a transparent color set the height without showing
        // anything.
        textView.text = "-\n-"
        textView.apply {
            // Only the bottom padding changes, to 4 dp.
            setPadding(paddingLeft, paddingTop, paddingRight, resources.dpToPx(4))
        }
    }

    override fun bind(position: Int, data: Unit) {

    }
}
