/*
 * Wraps another drawable and draws it rotated by a set angle around a pivot; each property setter
 * invalidates, so a change shows on the next draw.
 */
package app.drawable2

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.core.graphics.withRotation
import androidx.appcompat.graphics.drawable.DrawableWrapperCompat

class RotatedDrawableWrapper(
    private val wrapped: Drawable
) : DrawableWrapperCompat(wrapped) {

    var rotation: Float = 0f
        set(value) {
            field = value
            invalidateSelf()
        }

    var pivotX: Float = 0f
        set(value) {
            field = value
            invalidateSelf()
        }

    var pivotY: Float = 0f
        set(value) {
            field = value
            invalidateSelf()
        }

    var fractionalPivot: Boolean = true
        set(value) {
            field = value
            invalidateSelf()
        }

    override fun draw(canvas: Canvas) {
        val bounds = wrapped.bounds
        val w = bounds.width().toFloat()
        val h = bounds.height().toFloat()
        // With fractionalPivot the pivot is a fraction of the wrapped bounds, otherwise pixels:
        // bounds 100 by 40 with pivot 0.5 give 50 and 20, offset by the bounds' top-left.
        val px = if (fractionalPivot) w * pivotX else pivotX
        val py = if (fractionalPivot) h * pivotY else pivotY
        val angle = rotation
        val centerX = bounds.left + px
        val centerY = bounds.top + py

        canvas.withRotation(angle, centerX, centerY) {
            wrapped.draw(this)
        }
    }
}
