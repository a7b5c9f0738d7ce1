package extensions

import android.widget.EditText

/** Selects all the text; an empty field is left alone. */
fun EditText.selectAllSafely() {
    val length = text?.length ?: 0
    if (length > 0) {
        setSelection(0, length)
    }
}
