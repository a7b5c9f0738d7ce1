package util

import android.content.res.ColorStateList
import android.graphics.Rect
import android.view.View
import android.widget.ImageView
import androidx.annotation.ColorInt

/** Fills [rect] with the part of this view shown on screen, in screen coordinates; false when none is. */
fun View.fillGlobalVisibleRect(rect: Rect): Boolean = getGlobalVisibleRect(rect)

/** Tints this view's image with [color]. */
fun ImageView.setImageTintColor(@ColorInt color: Int) {
    imageTintList = ColorStateList.valueOf(color)
}
