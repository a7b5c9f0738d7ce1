package drawable

import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.DrawableWrapper

/**
 * Draws [drawable] in its own bounds, which an [adjustBounds] rule may change from the bounds it
 * is given (call [updateBounds] when what the rule reads has changed). Subclasses may override
 * the intrinsic size and other members.
 */
open class WrappedDrawable(drawable: Drawable) : DrawableWrapper(drawable) {

    private var boundsRule: ((Rect) -> Unit)? = null

    /** From now on, [rule] adjusts the bounds handed to the wrapped drawable. */
    fun adjustBounds(rule: (Rect) -> Unit) {
        boundsRule = rule
        updateBounds()
    }

    /** Applies the bounds rule again to the current bounds. */
    fun updateBounds() {
        onBoundsChange(bounds)
        invalidateSelf()
    }

    override fun onBoundsChange(bounds: Rect) {
        val adjusted = Rect(bounds)
        boundsRule?.invoke(adjusted)
        drawable?.bounds = adjusted
    }
}
