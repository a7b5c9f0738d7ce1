/*
 * Callback that toasts the fixed delete-failed string on the holder's view; it takes no input, so
 * it never shows a server message.
 */
package com.netease.buff.topic.ui

import res.AuditTypeRes
import util.getString
import utils.toast

/**
 * 显示提示的回调。
 */
private class DeleteCommentFailureAction(private val holder: TopicPostDetailFragment.DataViewHolder) : () -> Unit {
    override fun invoke() {
        holder.containerView.toast(holder.containerView.getString(AuditTypeRes.deleteFailed))
    }
}
