package retrieval

import com.netease.buff.core.ApiUrlBuilder
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.market.network.response.TradesResponse
import ui.dialog.FormEncoder

/**
 * Retrieves the backpack items [assetIds] to the user's Steam account through the trade offer
 * link [tradeOfferUrl]; the answer holds the trades the bots create for them.
 */
class RetrievalRequest(assetIds: List<String>, tradeOfferUrl: String) : ApiRequest<TradesResponse>(
    requestMethod = Method.POST,
    endpoint = ApiUrlBuilder.url("/api/market/backpack/retrieve"),
    body = FormEncoder.encode(mapOf(
        "backpack_ids" to assetIds.joinToString(","),
        "trade_url" to tradeOfferUrl
    )).toByteArray()
)
