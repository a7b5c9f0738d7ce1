package requests

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.messenger.network.response.SocialMessagesResponse
import http.NameValuePair

/** Page [page] of the user's social messages of [type] ("comment" or "up"). */
class SocialMessagesRequest(page: Int, pageSize: Int, type: String) : ApiRequest<SocialMessagesResponse>(
    Method.GET,
    ApiEndpoints.socialMessages(),
    arrayOf(NameValuePair("page_num", page), NameValuePair("page_size", pageSize), NameValuePair("type", type))
)
