package com.netease.buff.market.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A short text label (such as "NEW") on a rounded background of one colour. */
class LabelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatTextView(context, attrs, defStyleAttr) {

    private val shape = GradientDrawable()

    override fun setBackgroundColor(color: Int) {
        shape.setColor(color)
        background = shape
    }

    /** Rounds the background's corners by [radius] pixels. */
    fun setCornerRadius(radius: Int) {
        shape.cornerRadius = radius.toFloat()
        background = shape
    }
}
