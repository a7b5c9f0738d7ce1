/*
 * Creates a new post under a topic by sending a form-encoded POST to the create-post URL. The
 * response type is the same as for editing. Unlike the edit request, the body is keyed by
 * social_topic_id, the topic's id, rather than by a post id.
 */
package topic.request

import account.topic.api.TopicUrls
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.topic.network.response.TopicPostPublishResponse
import ui.dialog.FormEncoder

class TopicPublishRequest(
    topicId: String,
    content: String,
    pictureUrls: List<String>,
    goodsIds: List<String>,
    sellOrderIds: List<String>,
    auctionOrderIds: List<String>?
): ApiRequest<TopicPostPublishResponse>(
    method = Method.POST,
    url = TopicUrls.createPostUrl(),
    body = buildBody(topicId, content, pictureUrls, goodsIds, sellOrderIds, auctionOrderIds)
) {
    companion object {
        private fun buildBody(
            topicId: String,
            content: String,
            pictureUrls: List<String>,
            goodsIds: List<String>,
            sellOrderIds: List<String>,
            auctionOrderIds: List<String>?
        ): ByteArray {
            // The topic id and content are always included. Pictures, goods and sell orders are
            // added only when their list is non-empty, joined with commas; for example, ["x", "y",
            // "z"] becomes "x,y,z".
            val params = mutableMapOf(
                "social_topic_id" to topicId,
                "content" to content,
            )
            if (pictureUrls.isNotEmpty()) {
                params["pictures"] = pictureUrls.joinToString(",")
            }
            if (goodsIds.isNotEmpty()) {
                params["goods_ids"] = goodsIds.joinToString(",")
            }
            if (sellOrderIds.isNotEmpty()) {
                params["sell_orders"] = sellOrderIds.joinToString(",")
            }
            // A null list and an empty one both leave out auction_sell_orders.
            if (!auctionOrderIds.isNullOrEmpty()) {
                params["auction_sell_orders"] = auctionOrderIds.joinToString(",")
            }
            return FormEncoder.encodeForm(params).toByteArray()
        }
    }
}
