package request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest

/** Opens a dispute about the order [originId] of [game]: [content] and the uploaded [images]. */
class FeedbackDisputeRequest(originId: String, game: String, content: String, images: List<String>) : ApiRequest<BasicJsonResponse>(
    requestMethod = Method.POST,
    endpoint = ApiEndpoints.feedbackDisputeCreate(),
    body = mapOf("origin_id" to originId, "game" to game, "content" to content, "images" to images)
)
