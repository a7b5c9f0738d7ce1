/*
 * Edits an existing topic post by sending a form-encoded POST, keyed by the post id, to the
 * modify-post URL. The body is built inside the superclass constructor call. buildBody therefore
 * sits in the companion object and works only from the constructor parameters.
 */
package topic.request

import account.topic.api.TopicUrls
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.topic.network.response.TopicPostPublishResponse
import ui.dialog.FormEncoder

class TopicPostPublishRequest(
    topicMessageId: String,
    content: String,
    pictureUrls: List<String>,
    goodsIds: List<String>,
    sellOrderIds: List<String>,
    auctionOrderIds: List<String>?
): ApiRequest<TopicPostPublishResponse>(
    method = Method.POST,
    url = TopicUrls.modifyPostUrl(),
    body = buildBody(topicMessageId, content, pictureUrls, goodsIds, sellOrderIds, auctionOrderIds)
) {
    companion object {
        private fun buildBody(
            topicMessageId: String,
            content: String,
            pictureUrls: List<String>,
            goodsIds: List<String>,
            sellOrderIds: List<String>,
            auctionOrderIds: List<String>?
        ): ByteArray {
            // The post id and content are always sent, even if empty. Each list is added only when
            // it is non-empty, as a comma-joined string; for example, ["a", "b"] becomes "a,b".
            val params = mutableMapOf(
                "social_topic_post_id" to topicMessageId,
                "content" to content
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
            // This list is nullable, and both null and empty leave out the auction_sell_orders
            // key.
            if (!auctionOrderIds.isNullOrEmpty()) {
                params["auction_sell_orders"] = auctionOrderIds.joinToString(",")
            }
            return FormEncoder.encodeForm(params).toByteArray()
        }
    }
}
