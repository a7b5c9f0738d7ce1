package tradeuprequest

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.tradeUpContract.model.Ingredient
import com.netease.buff.tradeUpContract.network.response.TradeUpContractDetailResponse

/**
 * Saves the contract [contractId] (a new one when null) with [ingredients] under [title], and
 * publishes it when [publish] is set.
 */
class SaveAndPublishContractRequest(
    ingredients: List<Ingredient>,
    title: String,
    contractId: String?,
    publish: Boolean
) : ApiRequest<TradeUpContractDetailResponse>(
    Method.POST,
    ApiEndpoints.csgoTradeUpContractSave(),
    body = mapOf(
        "id" to contractId,
        "title" to title,
        "ingredients" to ingredients,
        "publish" to publish
    )
)
