package tag

import android.widget.TextView

/** Puts a tag's label into its chip [view]. */
class TagBinder(val view: TextView) {

    /** The label the chip shows. */
    var text: CharSequence?
        get() = view.text
        set(value) {
            view.text = value
        }
}
