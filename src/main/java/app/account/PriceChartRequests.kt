package app.account

import app.endpoints.ApiEndpoints
import com.netease.buff.account.model.UserMetaListResponse
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.OkResult
import com.netease.buff.core.network.ValidatedResult
import http.NameValuePair

/**
 * Fetches the price chart's switches from the user meta ([Source], each per game) and keeps them in
 * [UserMetaListResponse.UserMetaEditor], where the price chart reads them.
 */
object PriceChartRequests {

    /** A price chart switch, by the name the server gives it in the user meta. */
    enum class Source(val value: String) {
        PRICE_CHART_SOURCE_SELL_MIN_PRICE("has_buff_min_price_history"),
        PRICE_CHART_BUFF_SELLING_COUNT_ENABLED_NON_OVS("has_buff_sell_num_history"),
        PRICE_CHART_BUFF_SELLING_COUNT_PERMISSION_GRANTED_NON_OVS("has_on_sell_num_vip"),
    }

    /** Asks for the user meta, naming the switches wanted. */
    private class Request(sources: List<Source>) : ApiRequest<UserMetaListResponse>(
        url = ApiEndpoints.userMeta(),
        params = arrayOf(NameValuePair("keys", sources.joinToString(",") { it.value }))
    )

    /** Fetches [sources] and stores the answer; a failed fetch keeps what was stored. */
    suspend fun fetch(vararg sources: Source): ValidatedResult<UserMetaListResponse> {
        val result = Request(sources.toList()).execute()
        if (result is OkResult) {
            UserMetaListResponse.UserMetaEditor.setMetaList(result.data.data.userMetaList)
        }
        return result
    }
}
