/*
 * Builds a GET request for one page of lottery records, always sending page_num and adding
 * page_size only when a size is given.
 */
package app.lottery

import app.endpoints.ApiEndpoints
import http.NameValuePair
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.lottery.network.response.LotteryRecordResponse

class LotteryRecordRequest(page: Int, pageSize: Int?) : ApiRequest<LotteryRecordResponse>(Method.GET, ApiEndpoints.lotteryRecord(), mutableListOf(NameValuePair("page_num", page)).apply {
    pageSize?.let {
        add(NameValuePair("page_size", it.toString()))
    }
}.toTypedArray())
