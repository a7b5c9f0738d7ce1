/*
 * Sends a delete request for one comment and reports the result through its view holder.
 */
package com.netease.buff.topic.ui

import com.netease.buff.comment_reply.model.CommentDisplay
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import comment.DeleteCommentRequest
import res.AuditTypeRes
import util.getString

/**
 * 删除评论的网络请求。
 *
 * @property display 要删除的评论的数据。
 * @property holder 要删除的评论所在的 ViewHolder。
 */
private class DeleteCommentCoroutine(private val display: CommentDisplay, private val holder: TopicPostDetailFragment.DataViewHolder) {
    suspend fun run() {
        val request: ApiRequest<BasicJsonResponse> = DeleteCommentRequest(display.comment.targetType, display.comment.targetId, display.comment.id, display.replyCount)
        // The first callback restores the delete button and toasts the returned message. The
        // second removes the comment through the holder's sort contract, which reloads the page if
        // the list becomes empty, then toasts the deleted text.
        request.execute({
            holder.containerView.deleteButton.reset()
            BuffActivity.showToast(holder.containerView.context, it.message, 1)
        }, {
            holder.contract.onSortIdSelected(display.comment.id)
            BuffActivity.showToast(holder.containerView.context, holder.containerView.getString(AuditTypeRes.commentDeleted), 1)
        })
    }
}
