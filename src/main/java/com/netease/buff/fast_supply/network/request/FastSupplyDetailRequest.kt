package com.netease.buff.fast_supply.network.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.fast_supply.network.response.FastSupplyDetailResponse
import http.NameValuePair

/** Page [pageNum] ([pageSize] items) of the fast supply [id]. */
class FastSupplyDetailRequest(id: String, pageNum: Int, pageSize: Int) : ApiRequest<FastSupplyDetailResponse>(
    method = Method.GET,
    url = ApiEndpoints.fastSupplyDetail(),
    params = arrayOf(
        NameValuePair("id", id),
        NameValuePair("page_num", pageNum),
        NameValuePair("page_size", pageSize)
    )
)
