package decoration

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts [spacing] between the items of a linear list and, when [dividerColor] is set, paints a
 * divider of that colour in the gap ([dividerHeight] thick, or the whole gap when 0), inset by
 * [dividerStartSpacing] and [dividerEndSpacing] across the list. [skipDivider] tells by adapter
 * position after which items no divider is drawn.
 *
 * [extraSpacing] (and [spacing] too with [includeEdge]) goes before the first and after the last
 * item. [left], [top], [right] and [bottom] pad the list content: across the list on every item,
 * along it before the first and after the last. [topOffset] and [bottomOffset] add to the space
 * before the first and after the last item and may change while the list shows.
 *
 * With [horizontal] null the direction follows the list's [LinearLayoutManager].
 */
class SpacingItemDecoration(
    @Suppress("UNUSED_PARAMETER") resources: Resources?,
    private val horizontal: Boolean? = null,
    val spacing: Int = 0,
    private val extraSpacing: Int = 0,
    private val dividerColor: Int = 0,
    private val dividerStartSpacing: Int = 0,
    private val dividerEndSpacing: Int = 0,
    private val dividerHeight: Int = 0,
    private val skipDivider: (Int) -> Boolean = { false },
    private val left: Int = 0,
    private val top: Int = 0,
    private val right: Int = 0,
    private val bottom: Int = 0,
    private val includeEdge: Boolean = false,
) : RecyclerView.ItemDecoration() {

    /** Spacing between items, with [extraSpacing] at both ends. */
    constructor(spacing: Int, extraSpacing: Int) : this(null, null, spacing, extraSpacing)

    /** Spacing between items with [topAndBottom] before the first and after the last one. */
    constructor(spacing: Int, horizontal: Boolean, topAndBottom: Int) :
        this(null, horizontal, spacing, extraSpacing = topAndBottom)

    /** Spacing between items painted in [dividerColor], and [left] and [right] padding. */
    constructor(spacing: Int, dividerColor: Int, left: Int, right: Int) :
        this(null, null, spacing, dividerColor = dividerColor, left = left, right = right)

    /** Added to the space before the first item. */
    var topOffset: Int = 0

    /** Added to the space after the last item. */
    var bottomOffset: Int = 0

    private val paint = Paint().apply { color = dividerColor }

    private fun isHorizontal(parent: RecyclerView): Boolean =
        horizontal ?: ((parent.layoutManager as? LinearLayoutManager)?.orientation == RecyclerView.HORIZONTAL)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val edge = extraSpacing + if (includeEdge) spacing else 0
        val lead = if (position == 0) edge + topOffset else 0
        val trail = if (position == state.itemCount - 1) edge + bottomOffset else spacing
        if (isHorizontal(parent)) {
            outRect.set(lead + if (position == 0) left else 0, top, trail + if (position == state.itemCount - 1) right else 0, bottom)
        } else {
            outRect.set(left, lead + if (position == 0) top else 0, right, trail + if (position == state.itemCount - 1) bottom else 0)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (dividerColor == 0 || spacing == 0) return
        val horizontalList = isHorizontal(parent)
        val thickness = if (dividerHeight > 0) minOf(dividerHeight, spacing) else spacing
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION || position == state.itemCount - 1 || skipDivider(position)) continue
            if (horizontalList) {
                val start = child.right + (spacing - thickness) / 2
                c.drawRect(start.toFloat(), (child.top + dividerStartSpacing).toFloat(), (start + thickness).toFloat(), (child.bottom - dividerEndSpacing).toFloat(), paint)
            } else {
                val start = child.bottom + (spacing - thickness) / 2
                c.drawRect((child.left + dividerStartSpacing).toFloat(), start.toFloat(), (child.right - dividerEndSpacing).toFloat(), (start + thickness).toFloat(), paint)
            }
        }
    }
}
