/*
 * Builds filled, outlined and bordered rounded-rectangle backgrounds from a color and corner
 * radii; each call returns a new drawable with its own paint.
 */
package app.drawable2

import appcontext.AppContextHolder
import util.dpToPx
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape

object ShapeDrawables {

    /**
     * Uses the same radius on both axes of all four corners.
     */
    fun createFilledRoundRect(
        bgColor: Int,
        radius: Float = 1000f,
    ): ShapeDrawable {
        return createRoundRectWithCorners(
            bgColor,
            radius, radius,
            radius, radius,
            radius, radius,
            radius, radius)
    }

    fun createRoundRectWithCorners(
        bgColor: Int,
        topLeftX: Float,
        topLeftY: Float,
        topRightX: Float,
        topRightY: Float,
        bottomRightX: Float,
        bottomRightY: Float,
        bottomLeftX: Float,
        bottomLeftY: Float,
    ): ShapeDrawable {
        // Radii go as x,y pairs clockwise from the top-left, the order RoundRectShape reads; a
        // null inset and null inner radii make a solid shape with no hole.
        return ShapeDrawable(
            RoundRectShape(
                floatArrayOf(
                    topLeftX, topLeftY,
                    topRightX, topRightY,
                    bottomRightX, bottomRightY,
                    bottomLeftX, bottomLeftY
                ), null, null
            )
        ).apply {
            paint.color = bgColor
            paint.style = Paint.Style.FILL
        }
    }

    fun createStrokedRoundRect(
        bgColor: Int,
        radius: Float = 1000f,
    ): Drawable {
        return ShapeDrawable(
            RoundRectShape(
                floatArrayOf(
                    radius, radius,
                    radius, radius,
                    radius, radius,
                    radius, radius,
                ), null, null
            )
        ).apply {
            paint.color = bgColor
            paint.style = Paint.Style.STROKE
            // The outline is fixed at 1 dp, converted with the application context's resources.
            paint.strokeWidth = AppContextHolder.getContext().resources.dpToPx(1).toFloat()
        }
    }


    fun createBorderedShape(
        strokeColor: Int,
        strokeWith: Int,
        bgColor: Int,
        radius: Float
    ): Drawable {

        // GradientDrawable draws both the fill from setColor and a stroke of strokeWith pixels, so
        // one drawable gives a bordered box.
        val drawable = GradientDrawable()
        drawable.cornerRadii =
            floatArrayOf(
                radius, radius,
                radius, radius,
                radius, radius,
                radius, radius)
        drawable.setStroke(strokeWith, strokeColor)
        drawable.setColor(bgColor)
        return drawable
    }
}
