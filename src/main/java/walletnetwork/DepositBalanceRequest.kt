package walletnetwork

import api.asset.AssetPaths
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.market.model.BalanceType
import com.netease.buff.wallet.response.WalletFrozenDetailResponse
import http.NameValuePair

/**
 * Reads what the frozen part of the balance of [type] is made up of.
 */
class DepositBalanceRequest(type: BalanceType) : ApiRequest<WalletFrozenDetailResponse>(
    Method.GET,
    AssetPaths.frozenBalanceDetail,
    arrayOf(NameValuePair("balance_type", type.value))
)
