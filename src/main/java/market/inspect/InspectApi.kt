/*
 * Builds full endpoint URLs for adding and fetching CS2 inspections and refreshing asset state,
 * each from a fixed path through ApiUrlBuilder.
 */
package market.inspect

import com.netease.buff.core.ApiUrlBuilder

object InspectApi {
    fun getAddInspectUrl(): String {
        return ApiUrlBuilder.url("/api/market/add_cs2_inspect")
    }

    fun getInspectUrl(): String {
        return ApiUrlBuilder.url("/api/market/cs2_inspect")
    }

    fun getRefreshStateUrl(): String {
        return ApiUrlBuilder.url("/api/market/csgo_asset/refresh_state_cs2")
    }
}
