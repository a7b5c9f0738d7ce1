package request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest

/** Answers the feedback [originId] with [content] and the uploaded [image], if any. */
class FeedbackReplyRequest(originId: String, content: String, image: String?) : ApiRequest<BasicJsonResponse>(
    requestMethod = Method.POST,
    endpoint = ApiEndpoints.feedbackReply(),
    body = mapOf("origin_id" to originId, "content" to content, "images" to listOfNotNull(image))
)
