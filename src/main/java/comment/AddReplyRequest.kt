/*
 * Posts a reply to a comment, encoding its form body before construction in the same way as
 * AddCommentRequest. comment_id and message are always set, and comma-joined picture, sell-order
 * and auction lists are added only when non-empty.
 */
package comment

import ui.dialog.FormEncoder

import com.netease.buff.comment_reply.network.response.AddReplyResponse
import com.netease.buff.core.network.ApiRequest

import urls.CommentUrls

class AddReplyRequest(
    commentId: String,
    content: String,
    replyId: String?,
    pictureUrls: List<String>,
    sellOrderIds: List<String>,
    auctionOrderIds: List<String>?
) : ApiRequest<AddReplyResponse>(
    Method.POST, CommentUrls.addReply,
    body = encodeBody(commentId, content, replyId, pictureUrls, sellOrderIds, auctionOrderIds)
) {

    companion object {

        private fun encodeBody(commentId: String, content: String, replyId: String?, pictureUrls: List<String>, sellOrderIds: List<String>, auctionOrderIds: List<String>?): ByteArray {
            // reply_id goes into the map even when it is null, which makes the map's values
            // nullable. How a null value is written out is left to FormEncoder.encode.
            val map = mutableMapOf(
                "comment_id" to commentId,
                "message" to content,
                "reply_id" to replyId
            )
            if (pictureUrls.isNotEmpty()) {
                map["pictures"] = pictureUrls.joinToString(",")
            }
            if (sellOrderIds.isNotEmpty()) {
                map["sell_orders"] = sellOrderIds.joinToString(",")
            }
            auctionOrderIds?.apply {
                if (isNotEmpty()) {
                    map["auction_sell_orders"] = joinToString(",")
                }
            }
            return FormEncoder.encode(map).toByteArray()
        }
    }
}
