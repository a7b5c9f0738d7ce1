/*
 * Fetches one page of the assets inside the folded group named by foldUniqueId from the
 * fold-detail endpoint. The query is built from paging, search, steamid, filters and the
 * fast-supply flag. It passes no app or game id.
 */
package app.market.request

import app.endpoints.ApiEndpoints
import http.NameValuePair
import com.netease.buff.core.network.GameApiRequest
import com.netease.buff.market.network.response.InventoryResponse

class FoldedInventoryRequest(
    page: Int,
    pageSize: Int,
    searchText: String,
    filters: Map<String, String>,
    foldUniqueId: String,
    brasaVia: Boolean,
    steamId: String?,
) :
    GameApiRequest<InventoryResponse>(Method.GET, ApiEndpoints.steamInventoryFoldDetail(),
        buildParams(page, pageSize, searchText, filters, foldUniqueId, brasaVia, steamId),
        null, null, null, false, steamId) {

    private companion object {
        /**
         * Builds page_num, page_size, the optional search and steamid, then the filters, then
         * fold_unique_key and fast_supply.
         */
        private fun buildParams(
            page: Int,
            pageSize: Int,
            searchText: String,
            filters: Map<String, String>,
            foldUniqueId: String,
            brasaVia: Boolean,
            steamId: String?,
        ): Array<NameValuePair> {
            val params = ArrayList<NameValuePair>()

            params.add(NameValuePair("page_num", page))
            params.add(NameValuePair("page_size", pageSize.toString()))

            // Only an empty string is dropped; a whitespace-only search is still sent.
            if (searchText.isNotEmpty()) {
                params.add(NameValuePair("search", searchText))
            }

            if (steamId != null) {
                params.add(NameValuePair("steamid", steamId))
            }

            // Filters are added unchecked, so one that reuses an earlier key adds a second pair.
            for ((key, value) in filters) {
                params.add(NameValuePair(key, value))
            }

            // fold_unique_key and fast_supply are always sent, even when foldUniqueId is empty.
            params.add(NameValuePair("fold_unique_key", foldUniqueId))
            params.add(NameValuePair("fast_supply", if (brasaVia) "1" else "0"))

            return params.toTypedArray()
        }
    }
}
