package app.extensions

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import androidx.annotation.AttrRes
import androidx.core.content.ContextCompat

/**
 * A background for this view from the theme attribute [attr]: the drawable or colour (with its
 * states, such as selected) it points to, or its plain colour; null when the theme lacks it.
 */
fun View.tintedBackground(@AttrRes attr: Int): Drawable? {
    val value = TypedValue()
    if (!context.theme.resolveAttribute(attr, value, true)) return null
    return if (value.resourceId != 0) {
        ContextCompat.getDrawable(context, value.resourceId)
    } else {
        ColorDrawable(value.data)
    }
}
