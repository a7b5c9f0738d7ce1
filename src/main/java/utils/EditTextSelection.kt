package utils

import android.widget.EditText

/** Puts the cursor after the last character. */
fun EditText.selectEnd() = setSelection(text.length)
