/*
 * Requests one page of Steam friends, sending the page number and page size as the page_num and
 * page_size query parameters.
 */
package app.userCenter.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.userCenter.network.response.SteamFriendsResponse
import http.NameValuePair

class SteamFriendsRequest(pageNumber: Int, pageSize: Int)
    : ApiRequest<SteamFriendsResponse>(requestMethod = Method.GET,
        endpoint = ApiEndpoints.steamFriend(),
        params = arrayOf(NameValuePair("page_num", pageNumber), NameValuePair("page_size", pageSize))) {
    companion object
}
