/*
 * Posts the deletion of a reply and updates CommentStore only when the server answers with code
 * OK.
 */
package comment

import ui.dialog.FormEncoder

import coroutine.launchCoroutine

import kotlinx.coroutines.GlobalScope

import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.TimeoutRetryPolicy

import app.common.ui.CommentStore

import urls.CommentUrls

class DeleteReplyRequest(
        private val targetType: String,
        private val targetId: String,
        private val commentId: String,
        private val replyId: String
) : ApiRequest<BasicJsonResponse>(
        Method.POST, CommentUrls.deleteReply, body = FormEncoder.encode(mapOf(
        "comment_id" to commentId,
        "reply_id" to replyId
)).toByteArray()) {

    init {
        setRetryPolicy(TimeoutRetryPolicy(3500))
    }

    override fun onValidAfterEnqueueSync(data: BasicJsonResponse) {
        // The superclass hook runs first. The store update is then launched through
        // launchCoroutine on GlobalScope, a scope that is not tied to this request or any
        // component's lifecycle.
        super.onValidAfterEnqueueSync(data)
        if (data.code == "OK") {
            GlobalScope.launchCoroutine {
                CommentStore.onReplyDeleted(targetType, targetId, commentId, replyId)
            }
        }
    }
}
