package request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.market.network.response.FilterConfigResponse

/**
 * Fetches the goods filter config of the Android app.
 */
class FilterConfigRequest : ApiRequest<FilterConfigResponse>(url = ApiEndpoints.appGoodsFilterConfigAndroid())
