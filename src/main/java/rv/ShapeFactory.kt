package rv

import android.content.res.Resources
import android.graphics.drawable.GradientDrawable

/** The rounded rectangles the coupon tags are drawn on. */
object ShapeFactory {

    private val density get() = Resources.getSystem().displayMetrics.density

    /** A rounded rectangle filled with [color] (ARGB). */
    fun shape(color: Int): GradientDrawable = GradientDrawable().apply {
        cornerRadius = 2 * density
        setColor(color)
    }

    /** A rounded rectangle outlined in [color] (ARGB), one dp wide. */
    fun drawable(color: Int): GradientDrawable = GradientDrawable().apply {
        cornerRadius = 2 * density
        setStroke((density + 0.5f).toInt(), color)
    }
}
