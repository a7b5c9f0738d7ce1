/*
 * Wraps an existing topic post holder so a browse-history list can show the same post layout with
 * a delete action. The wrapped holder's root view becomes this holder's item view and gets a
 * ripple background. A long press opens a popup menu, and picking delete hands the wrapped
 * holder's current post to onDelete. Binding is passed straight through to the wrapped holder.
 */
package com.netease.buff.topic.ui.browseHistory

import android.view.Gravity
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.PopupMenu
import com.netease.buff.topic.model.BuffTopicPost
import com.netease.buff.topic.ui.TopicPostViewHolder
import app.paging.PagingViewHolder
import com.netease.buff.R
import utils.createRipple
import extensions.setBackgroundCompat

class BrowseHistoryItemHolder(val topicPostViewHolder: TopicPostViewHolder, private val onDelete: (BuffTopicPost) -> Unit) : PagingViewHolder<BuffTopicPost>(topicPostViewHolder.binding.root) {
    private val binding = topicPostViewHolder.binding

    init {
        binding.root.apply {
            setBackgroundCompat(createRipple(R.drawable.background))
            setOnLongClickListener { showDeleteMenu(this@apply, this@BrowseHistoryItemHolder, it) }
        }
    }

    private fun showDeleteMenu(itemView: View, self: BrowseHistoryItemHolder, it: View?): Boolean {
        // The popup is anchored to the binding's menu anchor view at its bottom end, not to the
        // view that was long-pressed.
        PopupMenu(itemView.context, binding.menuAnchor, Gravity.BOTTOM or Gravity.END).apply {
            inflate(R.menu.topic_post)
            setOnMenuItemClickListener { self.onDeleteMenuItemClicked(it) }
        }.show()
        // Returning true marks the long press as consumed.
        return true
    }

    private fun onDeleteMenuItemClicked(it: MenuItem): Boolean {
        if (it.itemId == R.id.delete) {
            // The post is read from the wrapped holder when the item is clicked, so it is
            // whichever post was bound most recently.
            onDelete(this@BrowseHistoryItemHolder.topicPostViewHolder.data)
        }
        return true
    }

    override fun bind(dataPosition: Int, item: BuffTopicPost) {
        topicPostViewHolder.bind(dataPosition, item)
    }
}
