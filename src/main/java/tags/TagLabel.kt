package tags

import android.widget.TextView

/** A tag of a goods (e.g. its rarity or quality) shown as a short label in [view]. */
class TagLabel(val view: TextView) {

    /** Shows the tag's [text]. */
    fun bind(text: String) {
        view.text = text
    }

    /** The text shown. */
    var text: CharSequence
        get() = view.text
        set(value) {
            view.text = value
        }
}

/** Same as [TagLabel]. */
typealias TagBinder = TagLabel
