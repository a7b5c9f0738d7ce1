/*
 * Holds the comment sort order and handles sort and removal events for the post detail fragment.
 * Picking an item in the popup menu changes the order and reloads. Removing the last item clears
 * the post and reloads.
 */
package com.netease.buff.topic.ui

import android.view.Gravity
import android.widget.TextView
import comment.CommentsRequest.SortOrder
import commentview.TopicPostItemView
import com.netease.buff.R
import app.ui2.PopupHelper
import resources.ResourceIds
import util.dpToPx
import extensions.onClick

/**
 * “按热度”“按时间”。
 */
internal class SortMenuController(private val fragment: TopicPostDetailFragment) : TopicPostItemView.SortContract {
    /**
     * Starts as RANK; only a menu item click changes it.
     */
    override var sortOrder: SortOrder = SortOrder.RANK
        private set

    /**
     * Also called after a comment is deleted, with the deleted comment's id.
     */
    override fun onSortIdSelected(id: String) {
        fragment.adapter.removeItem(id)

        if (fragment.adapter.isEmpty) {
            // 先清空帖子内容，再加载回复。
            fragment.currentPost = null
            fragment.reload()
        }
    }

    /**
     * 对应排序方式“按热度”“按时间”的 PopupWindow。
     *
     * @param anchor 触发 PopupWindow 的控件。
     */
    override fun showSortMenu(anchor: TextView) {
        // Menu items appear in this order, with TIME first. The call to fragment.context!! below
        // throws if the fragment is not attached when the menu opens.
        val sortList = listOf(SortOrder.TIME, SortOrder.RANK)

        // Each entry gets 48dp of end padding.
        PopupHelper.showPopupList(
                context = fragment.context!!,
                items = sortList,
                itemLayout = R.layout.popup_filter_item,
                bindItem = { view, data, menu ->
                    val textView = view.findViewById<TextView>(ResourceIds.popupItemText)
                    textView.text = fragment.getString(data.titleRes)

                    val drawablePadding = fragment.resources.dpToPx(48)
                    textView.setPaddingRelative(textView.paddingStart, textView.paddingTop, drawablePadding, textView.paddingBottom)

                    view.onClick {
                        // The order is stored before reload, so the new value is already set when
                        // reloading starts.
                        sortOrder = data
                        anchor.text = fragment.getString(data.titleRes)
                        fragment.reload()
                        menu.dismiss()
                    }
                },
                anchor = anchor,
                gravity = Gravity.START or Gravity.BOTTOM,
                dropDownGravity = Gravity.START or Gravity.TOP
        )
    }
}
