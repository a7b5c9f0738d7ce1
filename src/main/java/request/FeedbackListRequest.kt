package request

import com.netease.buff.core.ApiUrlBuilder
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.feedback.network.response.FeedbackListResponse
import http.NameValuePair

/**
 * Page [pageNum] (from 1) of the feedback the user sent, [pageSize] a page, with the list's notes
 * (announcement, empty and end texts).
 */
class FeedbackListRequest(pageNum: Int, pageSize: Int) : ApiRequest<FeedbackListResponse>(
    Method.GET,
    ApiUrlBuilder.url("/api/feedback/list"),
    arrayOf(NameValuePair("page_num", pageNum), NameValuePair("page_size", pageSize))
)
