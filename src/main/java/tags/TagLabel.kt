package tags

import android.widget.TextView

/** A tag of a goods (e.g. its rarity or quality) shown as a short label in [view]. */
class TagLabel(val view: TextView) {

    /** Shows the tag's [text]. */
    fun bind(text: String) {
        view.text = text
    }
}
