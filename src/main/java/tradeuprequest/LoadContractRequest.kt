package tradeuprequest

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.tradeUpContract.network.response.TradeUpContractDetailResponse
import http.NameValuePair

/** The trade-up contract [contractId]; with [contractHistoryId], that earlier version of it. */
class LoadContractRequest(contractId: String, contractHistoryId: String?) : ApiRequest<TradeUpContractDetailResponse>(
    Method.GET,
    ApiEndpoints.csgoTradeUpContractDetail(),
    listOfNotNull(
        NameValuePair("id", contractId),
        contractHistoryId?.let { NameValuePair("history_id", it) }
    ).toTypedArray()
)
