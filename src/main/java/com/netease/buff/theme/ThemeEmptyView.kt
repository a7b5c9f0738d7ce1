package com.netease.buff.theme

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.netease.buff.R
import extensions.resolveColor

/**
 * What a page shows when it has nothing to show: a short centred text, in the secondary text colour
 * of the theme of the page it is [attachTo]ed.
 */
class ThemeEmptyView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    init {
        gravity = Gravity.CENTER
        if (text.isNullOrEmpty()) {
            setText(R.string.empty_text)
        }
    }

    /** Takes the text colour from the theme of [fragment]'s screen. */
    fun attachTo(fragment: Fragment) {
        setTextColor(fragment.resolveColor(R.color.colorSecondaryText))
    }
}
