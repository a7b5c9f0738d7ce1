/*
 * Sets or clears the recommended mark on a topic post. It sends a POST whose form body holds the
 * post id and the flag.
 */
package topic.request

import account.topic.api.TopicUrls
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder

class TopicPostRecommendRequest(
    topicPostId: String,
    recommendState: Boolean
): ApiRequest<BasicJsonResponse>(
    method = Method.POST,
    url = TopicUrls.recommendPostsUrl(),
    body = buildBody(topicPostId, recommendState),
) {
    companion object {
        private fun buildBody(topicPostId: String, recommendState: Boolean): ByteArray {
            // The map mixes String and Boolean values, so encodeForm is the step that turns the
            // flag into text.
            val params = mapOf(
                "social_topic_post_id" to topicPostId,
                "recommend" to recommendState,
            )
            return FormEncoder.encodeForm(params).toByteArray()
        }
    }
}
