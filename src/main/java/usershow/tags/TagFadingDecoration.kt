package usershow.tags

import util.dpToPx
import android.graphics.drawable.Drawable
import extensions.getDrawableCompat
import utils.lazyInit
import android.content.res.Resources
import android.graphics.Canvas
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.R

internal class TagFadingDecoration(
    res: Resources,
    private val fadingHeight: Int? = null, 
    private val fadingOffset: Int = res.dpToPx(10)  
) : RecyclerView.ItemDecoration() {
 
    /**
     * The drawables are loaded only on the first draw, not when the decoration is built.
     */
    private val leftDrawable by lazyInit { res.getDrawableCompat(R.drawable.tag_fading_left) }
     
    private val rightDrawable by lazyInit { res.getDrawableCompat(R.drawable.tag_fading_right) }

     
    /**
     * Both fade widths are fixed at 32dp; only the height and offset can be set by the caller.
     */
    private val leftFadingWidth = res.dpToPx(32)

    private val rightFadingWidth = res.dpToPx(32)

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(canvas, parent, state)
        // The same offset is used at both ends
        drawFadingEdges(parent, canvas, leftDrawable, rightDrawable, leftFadingWidth, rightFadingWidth, fadingHeight, fadingOffset, fadingOffset)
    }

}

/**
 * Draws [left] over the start of [parent] while it can scroll back and [right] over its end while
 * it can scroll on, each [leftWidth] / [rightWidth] wide and [height] high (the list's height when
 * null), moved in from the edges by [leftOffset] / [rightOffset].
 */
private fun drawFadingEdges(
    parent: RecyclerView, canvas: Canvas, left: Drawable, right: Drawable, leftWidth: Int, rightWidth: Int,
    height: Int?, leftOffset: Int, rightOffset: Int
) {
    val bottom = height ?: parent.height
    if (parent.canScrollHorizontally(-1)) {
        left.setBounds(leftOffset, 0, leftOffset + leftWidth, bottom)
        left.draw(canvas)
    }
    if (parent.canScrollHorizontally(1)) {
        right.setBounds(parent.width - rightOffset - rightWidth, 0, parent.width - rightOffset, bottom)
        right.draw(canvas)
    }
}
