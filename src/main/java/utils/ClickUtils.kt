package utils

import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.graphics.drawable.DrawableCompat
import extensions.onClick

/** Runs [action] on a click of the view, ignoring quick repeats. */
fun View.clicks(action: () -> Unit) = onClick(true, action)

/** Runs [action] on a click of the view, ignoring quick repeats. */
fun View.click(action: () -> Unit) = onClick(true, action)

/** Tints the drawable with [color] in place; returns it. */
fun Drawable.applyTint(color: Int): Drawable {
    DrawableCompat.setTint(this, color)
    return this
}

/** A mutated copy of the drawable tinted with [color]. */
fun Drawable.tinted(color: Int): Drawable {
    val copy = DrawableCompat.wrap(mutate())
    DrawableCompat.setTint(copy, color)
    return copy
}
