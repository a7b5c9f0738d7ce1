package com.netease.buff.wallet_log.network.request

import com.netease.buff.core.network.ApiRequest
import com.netease.buff.wallet_log.network.response.WalletLogEzjbResponse
import http.NameValuePair

/**
 * One page of an account's money movements from the log at [url], narrowed to the time range
 * [startTime]..[endTime] (milliseconds; null leaves that side open).
 */
class WalletLogRequest(
    url: String,
    pageNum: Int,
    pageSize: Int,
    startTime: Long?,
    endTime: Long?
) : ApiRequest<WalletLogEzjbResponse>(
    Method.GET,
    url,
    listOfNotNull(
        NameValuePair("page_num", pageNum.toString()),
        NameValuePair("page_size", pageSize.toString()),
        startTime?.let { NameValuePair("start_time", (it / 1000).toString()) },
        endTime?.let { NameValuePair("end_time", (it / 1000).toString()) },
    ).toTypedArray()
)
