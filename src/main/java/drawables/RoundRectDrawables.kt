package drawables

import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape

/** Plain filled rounded rectangles, used as backgrounds. */
object RoundRectDrawables {

    fun create(color: Int, cornerRadius: Float): ShapeDrawable =
        ShapeDrawable(RoundRectShape(FloatArray(8) { cornerRadius }, null, null)).apply {
            paint.color = color
        }
}
