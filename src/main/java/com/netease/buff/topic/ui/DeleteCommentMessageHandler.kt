/*
 * Callback that toasts the message string it is given on the holder's view, unchanged.
 */
package com.netease.buff.topic.ui

import utils.toast

/**
 * 显示提示消息的回调。
 */
private class DeleteCommentMessageHandler(private val holder: TopicPostDetailFragment.DataViewHolder) : (String) -> Unit {
    override fun invoke(message: String) {
        holder.containerView.toast(message)
    }
}
