package com.netease.buff.topic.ui

import android.widget.TextView
import comment.CommentsRequest.SortOrder
import comments.CommentSection
import app.ui2.PopupHelper
import res.ViewIds
import util.dpToPx
import extensions.onClick

/**
 * “按热度”“按时间”。
 */
private class SortMenuController(private val fragment: TopicPostDetailFragment) : CommentSection.SortContract {
    /**
     * Starts at RANK and changes only when a menu entry is picked.
     */
    override var sortOrder: SortOrder = SortOrder.RANK
        private set

    override fun onSortIdSelected(id: String) {
        fragment.adapter.removeItem(id)

        // If removing this item leaves the list empty, the page reloads instead of showing an
        // empty list.
        if (fragment.adapter.isEmpty) {
            // 先清空帖子内容，再加载回复。
            fragment.setPostItem(null)
            fragment.reload()
        }
    }

    /**
     * 对应排序方式“按热度”“按时间”的 PopupWindow。
     *
     * @param anchor 触发 PopupWindow 的控件。
     */
    override fun showSortMenu(anchor: TextView) {
        // TIME is listed first in the menu, although RANK is the default.
        val sortList = listOf(SortOrder.TIME, SortOrder.RANK)

        // Each entry gets 48dp of end padding, and the popup sits 4dp from the anchor.
        PopupHelper.showMenu(
                context = fragment.context!!,
                list = sortList,
                attachedViewClickedHandler = { view, data, menu ->
                    val textView = view.findViewById<TextView>(ViewIds.menuItemText)
                    textView.text = fragment.getString(data.titleRes)

                    val drawablePadding = fragment.resources.dpToPx(48)
                    textView.setPaddingRelative(textView.paddingStart, textView.paddingTop, drawablePadding, textView.paddingBottom)

                    view.onClick {
                        // sortOrder is set before reload(), so a reload that reads it uses the
                        // chosen order.
                        sortOrder = data
                        anchor.text = fragment.getString(data.titleRes)
                        fragment.reload()
                        menu.dismiss()
                    }
                },
                attachedView = anchor,
                attachedViewGravity = 8388691,
                screenVerticalPlacement = 8388659,
                verticalOffset = fragment.resources.dpToPx(4)
        )
    }
}
