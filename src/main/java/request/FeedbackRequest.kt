package request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest

/**
 * Sends a feedback: the user's [content], where to answer them ([contact], e-mail or phone, may be
 * empty), the uploaded [image] if any, and the orders it is about ([ids], comma-joined) if any.
 */
class FeedbackRequest(contact: String, content: String, image: String?, ids: String? = null) : ApiRequest<BasicJsonResponse>(
    requestMethod = Method.POST,
    endpoint = ApiEndpoints.feedbackCreate(),
    body = mapOf("contact" to contact, "content" to content, "images" to listOfNotNull(image), "ids" to ids)
)
