package decoration

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.R

/**
 * Draws [divider] under the items of a vertical list, [thickness] high, inset by [insetStart]
 * (plus [insetsH]) on the leading side and [insetsH] on the trailing side. The last item gets a
 * divider only with [drawLast]; [drawFirst] adds one above the first item.
 */
class DividerDecoration private constructor(
    private val divider: Drawable,
    private val thickness: Int,
    private val insetStart: Int,
    private val insetsH: Int,
    private val drawFirst: Boolean,
    private val drawLast: Boolean,
) : RecyclerView.ItemDecoration() {

    /** Dividers drawn with [drawable], as high as the drawable. */
    constructor(context: Context, drawable: Drawable, insetStart: Int = 0, insetsH: Int = 0) :
        this(drawable, drawable.intrinsicHeight.coerceAtLeast(1), insetStart, insetsH, false, false)

    /** Dividers drawn with [drawable], [dividerSize] high. */
    constructor(drawable: Drawable, dividerSize: Int) :
        this(drawable, dividerSize, 0, 0, false, false)

    /** Dividers of [color], [size] high. */
    constructor(resources: Resources, size: Int, color: Int, drawFirst: Boolean = false, drawLast: Boolean = false) :
        this(ColorDrawable(color), size, 0, 0, drawFirst, drawLast)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        outRect.top = if (drawFirst && position == 0) thickness else 0
        outRect.bottom = if (drawLast || position < state.itemCount - 1) thickness else 0
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val rtl = parent.layoutDirection == View.LAYOUT_DIRECTION_RTL
        val left = parent.paddingLeft + if (rtl) insetsH else insetStart + insetsH
        val right = parent.width - parent.paddingRight - if (rtl) insetStart + insetsH else insetsH
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION) continue
            val bottom = child.bottom + child.translationY.toInt()
            if (drawFirst && position == 0) {
                val top = child.top + child.translationY.toInt()
                divider.setBounds(left, top - thickness, right, top)
                divider.draw(c)
            }
            if (drawLast || position < state.itemCount - 1) {
                divider.setBounds(left, bottom, right, bottom + thickness)
                divider.draw(c)
            }
        }
    }

    companion object {
        /** Dividers with the app's list divider drawable. */
        fun create(context: Context): DividerDecoration =
            DividerDecoration(context, ContextCompat.getDrawable(context, R.drawable.list_divider)!!)
    }
}

/** A [DividerDecoration]; some lists name it so. */
typealias DrawableItemDecoration = DividerDecoration
