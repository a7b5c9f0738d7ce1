/*
 * Posts the deletion of a comment with a TimeoutRetryPolicy, then tells CommentStore about the
 * removal.
 */
package comment

import ui.dialog.FormEncoder

import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.TimeoutRetryPolicy

import app.common.ui.CommentStore

import urls.CommentUrls

class DeleteCommentRequest(
        private val targetType: String,
        private val targetId: String,
        private val commentId: String,
        private val replyCount: Long
) : ApiRequest<BasicJsonResponse>(
        Method.POST, CommentUrls.deleteComment, body = FormEncoder.encode(mapOf(
        "comment_type" to targetType,
        "comment_id" to commentId
)).toByteArray()) {

    init {
        setRetryPolicy(TimeoutRetryPolicy(3500))
    }

    /**
     * targetId and replyCount are never sent to the server. They are kept only to pass to
     * CommentStore once a valid response arrives, and this hook does not look at data.code.
     */
    override fun onValidAfterEnqueueSync(data: BasicJsonResponse) {
        CommentStore.onCommentDeleted(targetType, targetId, commentId, replyCount)
    }

}
