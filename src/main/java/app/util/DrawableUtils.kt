package app.util

import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.DrawableCompat

/** Drawable wrapping and tinting, in the static form some callers use. */
object DrawableUtils {

    /** A mutable copy of [drawable] that can be tinted without touching other users of it. */
    fun wrapDrawable(drawable: Drawable): Drawable = DrawableCompat.wrap(drawable.mutate())

    /** A copy of [drawable] tinted with [color]. */
    fun tintDrawable(drawable: Drawable, color: Int): Drawable =
        wrapDrawable(drawable).also { DrawableCompat.setTint(it, color) }
}
