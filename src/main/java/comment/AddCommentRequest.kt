/*
 * Posts a new comment. The form-encoded body is built in a companion function because the
 * superclass constructor needs it before the instance exists. comment_type, type_id and message
 * are always present, and every other field is added only when it carries a value.
 */
package comment

import ui.dialog.FormEncoder

import com.netease.buff.comment_reply.network.response.AddCommentResponse
import com.netease.buff.core.network.ApiRequest

import urls.CommentUrls

class AddCommentRequest(
    type: String,
    targetId: String,
    content: String,
    pictureUrls: List<String>,
    sellOrderIds: List<String>,
    subTypeId: String?,
    auctionOrderIds: List<String>?
) : ApiRequest<AddCommentResponse>(
    Method.POST, CommentUrls.addComment,
    body = encodeBody(type, targetId, content, pictureUrls, sellOrderIds, subTypeId, auctionOrderIds)
) {

    companion object {

        private fun encodeBody(type: String, targetId: String, content: String, pictureUrls: List<String>, sellOrderIds: List<String>, subTypeId: String?, auctionOrderIds: List<String>?): ByteArray {
            val map = mutableMapOf(
                "comment_type" to type,
                "type_id" to targetId,
                "message" to content
            )
            // Lists are comma-joined, so pictures ["a.png","b.png"] become "a.png,b.png". An empty
            // list leaves the key out instead of sending a blank value.
            if (pictureUrls.isNotEmpty()) {
                map["pictures"] = pictureUrls.joinToString(",")
            }
            if (sellOrderIds.isNotEmpty()) {
                map["sell_orders"] = sellOrderIds.joinToString(",")
            }
            if (!subTypeId.isNullOrEmpty()) {
                map["sub_type_id"] = subTypeId
            }

            // A null list and an empty list both leave out auction_sell_orders.
            auctionOrderIds?.apply {
                if (isNotEmpty()) {
                    map["auction_sell_orders"] = joinToString(",")
                }
            }
            return FormEncoder.encode(map).toByteArray()
        }
    }
}
