package tradeuprequest

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.tradeUpContract.network.response.TradeUpContractDetailCheckResponse

/**
 * Whether a contract may be saved under [title]; [type] is the kind of save ("1" a draft, "2" a
 * contract to publish).
 */
class CheckContractRequest(type: String, title: String) : ApiRequest<TradeUpContractDetailCheckResponse>(
    Method.POST,
    ApiEndpoints.csgoTradeUpContractCheck(),
    body = mapOf("type" to type, "title" to title)
)
