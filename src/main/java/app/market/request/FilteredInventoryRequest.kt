/*
 * Fetches one page of the user's Steam inventory with a GET request. InventoryParamBuilder builds
 * the query from paging, search, filters and flags. The retry policy is replaced in init.
 * checkGlobalActions controls whether the superclass's response check is used.
 */
package app.market.request

import app.endpoints.ApiEndpoints
import http.NameValuePair
import api.BaseResponse
import com.netease.buff.core.network.GameApiRequest
import com.netease.buff.core.network.TimeoutRetryPolicy
import com.netease.buff.market.network.response.InventoryResponse

class FilteredInventoryRequest(
    page: Int, pageSize: Int? = 60, searchText: String? = null, filters: Map<String, String> = emptyMap(),
    force: Boolean = false, private val checkGlobalActions: Boolean = true,
    appId: String? = null, gameId: String? = null, forceUpdateWear: Boolean = false, fold: Boolean = false, brasaVia: Boolean = false,
    forceTradeAble: Boolean = false, steamId: String? = null) :
    GameApiRequest<InventoryResponse>(Method.GET, ApiEndpoints.steamInventory(),
        InventoryParamBuilder.buildParams(page, pageSize, searchText, filters, force, forceUpdateWear, fold, brasaVia, forceTradeAble, steamId),
        null, appId, gameId, false, steamId) {

    init {
        // The long timeout, scaled by the app's configured network timeout multiplier.
        retryPolicy = TimeoutRetryPolicy.longTimeoutPolicy()
    }

    /**
     * When checkGlobalActions is false, every response is reported as not valid instead of
     * deferring to the superclass.
     */
    override fun isResponseValid(response: BaseResponse): Boolean = if (checkGlobalActions) super.isResponseValid(response) else false

    companion object InventoryParamBuilder {
        /**
         * The order is page_num, optional page_size, search, each filter, then four flags always
         * sent as "1" or "0", then state and steamid.
         */
        fun buildParams(
            page: Int, pageSize: Int?, searchText: String?, filters: Map<String, String>, force: Boolean, forceUpdateWear: Boolean,
            fold: Boolean, brasaVia: Boolean, forceTradeAble: Boolean, steamId: String?): Array<NameValuePair> {
            val params = mutableListOf<NameValuePair>()
            params.add(NameValuePair("page_num", page))
            if (pageSize != null) {
                params.add(NameValuePair("page_size", pageSize.toString()))
            }

            // Null, empty or whitespace-only search text sends no search parameter.
            if (searchText != null && !searchText.isBlank()) {
                params.add(NameValuePair("search", searchText))
            }

            // Filters are copied as given, so one of them may carry a state key.
            filters.forEach { (key, value) -> params.add(NameValuePair(key, value)) }

            params.add(NameValuePair("force", if (force) "1" else "0"))
            params.add(NameValuePair("force_wear", if (forceUpdateWear) "1" else "0"))
            params.add(NameValuePair("fold", if (fold) "1" else "0"))
            params.add(NameValuePair("fast_supply", if (brasaVia) "1" else "0"))
            // Removes every state pair, including one from filters, and sends state=tradable
            // instead, so this flag wins over a state filter.
            if (forceTradeAble) {
                params.removeAll { it.name == "state" }
                params.add(NameValuePair("state", "tradable"))
            }
            // A steamid key inside filters is not removed, so with both present two steamid pairs
            // are sent.
            if (steamId != null) {
                params.add(NameValuePair("steamid", steamId))
            }
            return params.toTypedArray()
        }
    }
}
