package emojiinput

import android.annotation.SuppressLint
import android.view.View
import android.widget.EditText
import extensions.hideKeyboard
import extensions.showKeyboard

/**
 * Switches an editor between the soft keyboard and an emoji panel: the toggle opens the panel
 * (hiding the keyboard) or closes it (showing the keyboard again); touching the text field closes
 * the panel, as the keyboard comes up.
 */
object EmojiKeyboardHelper {

    @SuppressLint("ClickableViewAccessibility")
    @Suppress("UNUSED_PARAMETER")
    fun bind(contentView: View, editText: EditText, toggle: View, panel: View) {
        panel.visibility = View.GONE
        toggle.setOnClickListener {
            if (panel.visibility == View.VISIBLE) {
                panel.visibility = View.GONE
                editText.showKeyboard()
            } else {
                editText.hideKeyboard()
                panel.visibility = View.VISIBLE
            }
        }
        editText.setOnTouchListener { _, _ ->
            panel.visibility = View.GONE
            false
        }
    }
}
