package app.userCenter.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.userCenter.network.response.PointsResponse

/** Fetches the user's points. */
class PointsRequest : ApiRequest<PointsResponse>(
    Method.GET,
    ApiEndpoints.userCoin()
)
