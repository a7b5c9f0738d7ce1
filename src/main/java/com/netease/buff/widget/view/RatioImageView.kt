package com.netease.buff.widget.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view that keeps a width to height ratio: once [setAspectRatio] is given, its height
 * follows its measured width. Without a ratio it measures like any image view.
 */
class RatioImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /** Width divided by height; 0 for none. */
    private var aspectRatio = 0f

    /** Keeps the view [ratio] (width / height) from now on. */
    fun setAspectRatio(ratio: Float) {
        if (ratio == aspectRatio) return
        aspectRatio = ratio
        requestLayout()
    }

    /** The height the view takes at [width]; [width] itself without a ratio. */
    fun heightForWidth(width: Int): Int = if (aspectRatio > 0f) (width / aspectRatio).toInt() else width

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (aspectRatio > 0f) {
            val width = measuredWidth
            setMeasuredDimension(width, heightForWidth(width))
        }
    }
}
