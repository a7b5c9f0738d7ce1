/*
 * Dialog click handler that deletes the holder's current comment, read at click time; the clicked
 * button index is ignored.
 */
package com.netease.buff.topic.ui

import android.content.DialogInterface

/**
 * 确认删除评论事件的处理者。
 */
private class DeleteCommentConfirmListener(private val holder: TopicPostDetailFragment.DataViewHolder) : (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) {
        val display = holder.current
        holder.deleteComment(display)
    }
}
