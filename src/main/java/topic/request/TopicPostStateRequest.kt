package topic.request

import account.topic.api.TopicUrls
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder

/**
 * Changes the state of post [topicPostId] to [state] ("1" shown, "2" deleted, "3" hidden, "4" in
 * review, as the post pages read a post's state).
 */
class TopicPostStateRequest(
    topicPostId: String,
    state: String
) : ApiRequest<BasicJsonResponse>(
    method = Method.POST,
    url = TopicUrls.changePostStateUrl(),
    body = FormEncoder.encodeForm(mapOf("social_topic_post_id" to topicPostId, "state" to state)).toByteArray(),
) {
    companion object {
        /** The state of a post its author deleted. */
        const val DELETED = "2"
    }
}
