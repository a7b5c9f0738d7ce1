/*
 * Fetches one page of replies to a comment with a GET query.
 */
package comment

import com.netease.buff.comment_reply.network.response.RepliesResponse
import com.netease.buff.core.network.ApiRequest

import http.NameValuePair

import urls.CommentUrls

class RepliesRequest(commentId: String,
                     replyId: String? = null,
                     page: Int,
                     pageSize: Int = 60)
    : ApiRequest<RepliesResponse>(Method.GET, CommentUrls.replies, params(commentId, replyId, page, pageSize)) {

    companion object {
        /**
         * comment_id, page_num and page_size are always sent, and page_size is 60 unless given.
         * reply_id is appended last only when non-null, so an empty string is still sent, unlike
         * the filters in AnnouncementListRequest.
         */
        private fun params(commentId: String, replyId: String?, page: Int, pageSize: Int): Array<NameValuePair> {
            return mutableListOf(
                    NameValuePair("comment_id", commentId),
                    NameValuePair("page_num", page),
                    NameValuePair("page_size", pageSize)
            ).apply {
                if (replyId != null) {
                    add(NameValuePair("reply_id", replyId))
                }
            }.toTypedArray()
        }
    }

}
