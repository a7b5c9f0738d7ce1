package tradeuprequest

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.tradeUpContract.model.TradeUpContractRequestContainer
import com.netease.buff.tradeUpContract.network.response.TradeUpContractRecipeResponse

/** The outcomes a contract of the ingredients in [container] trades up into. */
class LoadRecipeRequest(container: TradeUpContractRequestContainer) : ApiRequest<TradeUpContractRecipeResponse>(
    Method.POST,
    ApiEndpoints.csgoTradeUpContractRecipe(),
    body = container
)
