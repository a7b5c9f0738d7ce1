package com.netease.buff.theme

import android.content.Context
import android.util.AttributeSet
import com.netease.ps.sly.candy.view.ProgressButton

/**
 * The themed action button of goods cards and rows: a [ProgressButton] (loading, success, reset)
 * that also takes its label, icon and background from resources.
 */
class ThemeButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.buttonStyle
) : ProgressButton(context, attrs, defStyleAttr) {

    /** The progress button itself. */
    val progressButton: ProgressButton
        get() = this

    /** Shows [textRes] on a [backgroundRes] background. */
    fun setup(textRes: Int, backgroundRes: Int) {
        setButtonText(context.getString(textRes))
        setBackgroundResource(backgroundRes)
    }

    /** Shows [textRes] with the icon [iconRes] before it. */
    fun setTextAndIcon(textRes: Int, iconRes: Int) {
        setButtonText(context.getString(textRes))
        setCompoundDrawablesRelativeWithIntrinsicBounds(iconRes, 0, 0, 0)
    }

    /** Shows [textRes] in the text colour and size of the style [styleRes]. */
    fun setTextAndStyle(textRes: Int, styleRes: Int) {
        setButtonText(context.getString(textRes))
        setTextAppearance(styleRes)
    }

    /** Ends the loading with success. */
    fun complete() = success()

    /** Ends the loading, back to the normal state. */
    override fun revert() = reset()

    /** Lets the button be tapped. */
    fun enable() {
        isEnabled = true
    }

    /** Stops the button from being tapped. */
    fun disable() {
        isEnabled = false
    }
}
