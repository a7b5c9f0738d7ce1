package requests

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.store.network.response.ReplaceableAssetsResponse
import http.NameValuePair

/** The assets the seller may deliver instead of the asset of the bill order [billOrderId]. */
class GetReplaceableAssetsRequest(billOrderId: String) : ApiRequest<ReplaceableAssetsResponse>(
    requestMethod = Method.GET,
    url = ApiEndpoints.billOrderReplaceableAssets(),
    params = arrayOf(NameValuePair("bill_order_id", billOrderId))
)
