package com.netease.ps.sly.candy.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * A strip as tall as the system status bar, so that a page drawn under the status bar can tint
 * it with its own background.
 */
class StatusBarTintView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        val height = if (id != 0) resources.getDimensionPixelSize(id) else 0
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), height)
    }
}
