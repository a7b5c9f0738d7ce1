package com.netease.buff.wallet_log.network.request

import app.asset.url.AssetLogUrls
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.wallet_log.network.response.WalletLogEzjbResponse
import http.NameValuePair

/**
 * One page of the e-pay account's money movements.
 */
class WalletLogEzjbRequest(pageNum: Int, pageSize: Int) : ApiRequest<WalletLogEzjbResponse>(
    Method.GET,
    AssetLogUrls.flowLogV2Url,
    arrayOf(NameValuePair("page_num", pageNum.toString()), NameValuePair("page_size", pageSize.toString()))
)
