package request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.feedback.network.response.FeedbackAnnouncementResponse

/** The note shown above the feedback form (text and the page it links to). */
class FeedbackAnnouncementRequest : ApiRequest<FeedbackAnnouncementResponse>(Method.GET, ApiEndpoints.feedbackAnnouncement())
