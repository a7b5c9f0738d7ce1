package topic.request

import account.topic.api.TopicUrls
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder

/** Adds topic post [postId] (of [game]) to the user's browsing history. */
class TopicBrowseLogRequest(postId: String, game: String) : ApiRequest<BasicJsonResponse>(
    Method.POST,
    TopicUrls.browseLogTopicUrl(),
    body = FormEncoder.encode(mapOf("social_topic_post_id" to postId, "game" to game)).toByteArray()
)
