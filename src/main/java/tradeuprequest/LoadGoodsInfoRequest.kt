package tradeuprequest

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.tradeUpContract.model.TradeUpContractRequestContainer
import com.netease.buff.tradeUpContract.network.response.TradeUpContractGoodsAllInfoResponse

/** The current goods info (price, rarity, wear range...) of the contract entries in [container]. */
class LoadGoodsInfoRequest(container: TradeUpContractRequestContainer) : ApiRequest<TradeUpContractGoodsAllInfoResponse>(
    Method.POST,
    ApiEndpoints.csgoTradeUpContractGoodsInfo(),
    body = container
)
