package request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.package_deal.response.PackageOverviewResponse
import http.NameValuePair

/** The goods of the package of [game] listed as sell order [sellOrderId], with their counts. */
class PackageOverviewRequest(game: String, sellOrderId: String) : ApiRequest<PackageOverviewResponse>(
    Method.GET, ApiEndpoints.bundleInventoryOverview(),
    arrayOf(NameValuePair("game", game), NameValuePair("sell_order_id", sellOrderId))
)
