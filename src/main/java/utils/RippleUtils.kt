package utils

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.view.View
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/** The colour of a touch ripple: black at 12% opacity. */
private const val RIPPLE_COLOR = 0x1F000000

/** A touch ripple over the drawable [contentRes], bounded by it. */
fun View.createRipple(@DrawableRes contentRes: Int): Drawable {
    val content = ContextCompat.getDrawable(context, contentRes)
    return RippleDrawable(ColorStateList.valueOf(RIPPLE_COLOR), content, content)
}
