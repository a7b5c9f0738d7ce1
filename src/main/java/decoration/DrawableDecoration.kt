package decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws [drawable] over a list along its right edge, moved [rightEdgeOffset] pixels in from the
 * edge, as high as the list and as wide as the drawable: a hint that the rows go on to the right.
 */
@Suppress("UNUSED_PARAMETER")
class DrawableDecoration(
    context: Context?,
    private val drawable: Drawable,
    private val rightEdgeOffset: Int = 0
) : RecyclerView.ItemDecoration() {

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val right = parent.width - parent.paddingRight - rightEdgeOffset
        val width = drawable.intrinsicWidth.coerceAtLeast(1)
        drawable.setBounds(right - width, parent.paddingTop, right, parent.height - parent.paddingBottom)
        drawable.draw(c)
    }
}
