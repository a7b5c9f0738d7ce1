/*
 * Fetches a user's store info with a GET request, sending the given id as the user_id query
 * parameter.
 */
package app.userCenter.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.userCenter.network.response.StoreStatusResponse
import http.NameValuePair

class StoreStatusRequest(uid: String) : ApiRequest<StoreStatusResponse>(requestMethod = Method.GET,
        endpoint = ApiEndpoints.userStoreInfo(),
        params = arrayOf(NameValuePair("user_id", uid)))
