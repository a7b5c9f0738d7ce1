package com.netease.buff.comment_reply.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatEditText

/**
 * The text field of the comment screen. It hands key events to [setOnKeyPreImeListener] before
 * the keyboard sees them, so back closes the screen even while the keyboard is open.
 */
class CommentEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs) {

    private var keyPreImeListener: ((Int, KeyEvent) -> Boolean)? = null

    /** [listener] gets each key before the keyboard; true consumes it. */
    fun setOnKeyPreImeListener(listener: (keyCode: Int, event: KeyEvent) -> Boolean) {
        keyPreImeListener = listener
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean =
        keyPreImeListener?.invoke(keyCode, event) ?: super.onKeyPreIme(keyCode, event)
}
