/*
 * Builds a GET request for one page of the inspect list, sending page and pageSize as the page_num
 * and page_size parameters.
 */
package app.inspect

import http.NameValuePair
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.inspection.csgo2.network.response.InspectCs2ListResponse
import market.inspect.InspectApi

class InspectListRequest(page: Int, pageSize: Int) :
    ApiRequest<InspectCs2ListResponse>(
        method = Method.GET,
        suffixUrl = InspectApi.getInspectUrl(),
        requestData = arrayOf(
            NameValuePair("page_num", page),
            NameValuePair("page_size", pageSize)
        )
    )
