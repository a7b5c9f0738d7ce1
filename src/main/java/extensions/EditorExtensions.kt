package extensions

import android.view.View
import android.widget.EditText

/** Focuses the field and opens the soft keyboard for it. */
fun EditText.focusAndShowKeyboard() {
    requestFocus()
    showKeyboard()
}

/** Makes the field take focus and input again. */
fun EditText.setEditable() {
    isEnabled = true
    isFocusable = true
    isFocusableInTouchMode = true
}

/** Lays the view out again. */
fun View.resetLayout() = requestLayout()
