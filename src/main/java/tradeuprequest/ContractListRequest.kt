package tradeuprequest

import app.endpoints.ApiEndpoints
import app.goods.tabs.GoodsContractListRequest
import com.netease.buff.core.network.ApiRequest
import http.NameValuePair

/** Page [page] of the trade-up contracts of user [userId], listed for [source]. */
class ContractListRequest(page: Int, pageSize: Int, userId: String?, source: String?) : ApiRequest<GoodsContractListRequest.Response>(
    Method.GET,
    ApiEndpoints.csgoTecTradeUpContractList(),
    listOfNotNull(
        NameValuePair("page_num", page),
        NameValuePair("page_size", pageSize),
        NameValuePair("game", "csgo"),
        userId?.let { NameValuePair("user_id", it) },
        source?.let { NameValuePair("source", it) }
    ).toTypedArray()
)
