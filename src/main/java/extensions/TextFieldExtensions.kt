package extensions

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.widget.EditText
import android.widget.TextView

/** Empties a price field after an entry was refused, so the user types the price again. */
fun EditText.clearPriceEdit() {
    setText("")
}

/**
 * Shows [drawable] before the text. A plain-coloured background gets its top-left corner rounded
 * by [topLeftRadiusPx] and its bottom-right corner by [bottomRightRadiusPx].
 */
fun TextView.setStartDrawable(drawable: Drawable?, bottomRightRadiusPx: Int = 0, topLeftRadiusPx: Int = 0) {
    setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
    val color = (background as? ColorDrawable)?.color ?: return
    val topLeft = topLeftRadiusPx.toFloat()
    val bottomRight = bottomRightRadiusPx.toFloat()
    background = GradientDrawable().apply {
        setColor(color)
        // x and y radii of the top-left, top-right, bottom-right and bottom-left corners
        cornerRadii = floatArrayOf(topLeft, topLeft, 0f, 0f, bottomRight, bottomRight, 0f, 0f)
    }
}
