package listconfig

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.R

/**
 * How a list groups its rows under headers: [provider] gives the item at an adapter position (null
 * where there is none), [itemKeySelector] the item's group, shown as its header, and
 * [itemKeyComparator] whether an item (first) belongs to the group of the one above it (second).
 */
class PagingItemConfig<T : Any>(
    val provider: (Int) -> T?,
    val itemKeySelector: (T) -> String,
    val itemKeyComparator: (T?, T?) -> Boolean
)

/** Puts a header with the group over the first row of each group of [config]. */
fun <T : Any> RecyclerView.setItemProvider(config: PagingItemConfig<T>) {
    addItemDecoration(GroupHeaderItemDecoration(config))
}

private class GroupHeaderItemDecoration<T : Any>(private val config: PagingItemConfig<T>) : RecyclerView.ItemDecoration() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /** The group of the row at [position] when a header goes over it, else null. */
    private fun headerAt(position: Int): String? {
        if (position == RecyclerView.NO_POSITION) return null
        val item = config.provider(position) ?: return null
        val previous = if (position > 0) config.provider(position - 1) else null
        return if (config.itemKeyComparator(item, previous)) null else config.itemKeySelector(item)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (headerAt(parent.getChildAdapterPosition(view)) != null) {
            outRect.top = parent.resources.getDimensionPixelSize(R.dimen.browse_history_group_header_height)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val height = parent.resources.getDimensionPixelSize(R.dimen.browse_history_group_header_height)
        paint.textSize = height / 2f
        paint.color = parent.context.getColor(R.color.text_default)
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val header = headerAt(parent.getChildAdapterPosition(child)) ?: continue
            val baseline = child.top - height / 2f + paint.textSize / 3f
            c.drawText(header, parent.paddingLeft.toFloat() + child.left, baseline, paint)
        }
    }
}
