package com.netease.buff.widget.recyclerview.scroller

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * Scrolls a list item fully into view when parts of the list are covered: [topCover] and
 * [bottomCover] give the heights (in pixels) hidden at the top and at the bottom, e.g. by a
 * selection bar.
 */
class ListItemVisibilitySmoothScroller(
    context: Context,
    private val topCover: () -> Int,
    private val bottomCover: () -> Int
) : LinearSmoothScroller(context) {

    /** Whether [itemView] is partly covered or outside the visible part of the list. */
    fun shouldScroll(layoutManager: RecyclerView.LayoutManager, itemView: View): Boolean {
        val top = layoutManager.getDecoratedTop(itemView)
        val bottom = layoutManager.getDecoratedBottom(itemView)
        val visibleTop = layoutManager.paddingTop + topCover()
        val visibleBottom = layoutManager.height - layoutManager.paddingBottom - bottomCover()
        return top < visibleTop || bottom > visibleBottom
    }

    override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int {
        val start = boxStart + topCover()
        val end = boxEnd - bottomCover()
        return when {
            viewStart < start -> start - viewStart
            viewEnd > end -> end - viewEnd
            else -> 0
        }
    }

    override fun getVerticalSnapPreference(): Int = SNAP_TO_ANY
}
