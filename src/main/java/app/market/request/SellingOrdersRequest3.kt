/*
 * Lists one page of on-sale bundle inventory for a game by GET. Paging and preview_limit are
 * always sent, followed by filters, search and steamid, and steamId is also the accountKey. The
 * init block turns on the base class's logResponse flag for this request.
 */
package app.market.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.GameApiRequest
import com.netease.buff.market.network.response.SellingOrdersResponse
import http.NameValuePair

/**
 * 出售列表
 */
class SellingOrdersRequest3(
    gameId: String,
    page: Int,
    pageSize: Int,
    filters: Map<String, String>,
    previewCount: Int,
    searchText: String?,
    steamId: String?
) : GameApiRequest<SellingOrdersResponse>(
    method = Method.GET,
    endPoint = ApiEndpoints.bundleInventoryOnSale(),
    params = buildParams(page, pageSize, previewCount, filters, searchText, steamId),
    gameId = gameId,
    accountKey = steamId
) {
    companion object {
        private fun buildParams(
            page: Int,
            pageSize: Int,
            previewCount: Int,
            filters: Map<String, String>,
            searchText: String?,
            steamId: String?
        ): Array<NameValuePair> {
            // page_num, page_size and preview_limit always come first. Filters follow before
            // search, whereas AuctionHistoryRequest and BackpackRequest add search before filters.
            val params = mutableListOf(
                NameValuePair("page_num", page),
                NameValuePair("page_size", pageSize.toString()),
                NameValuePair("preview_limit", previewCount.toString())
            )
            for ((key, value) in filters) {
                params.add(NameValuePair(key, value))
            }
            // Only null is checked here, so an empty or blank searchText or steamId is still sent;
            // AuctionHistoryRequest drops blank values instead.
            if (searchText != null) {
                params.add(NameValuePair("search", searchText))
            }
            if (steamId != null) {
                params.add(NameValuePair("steamid", steamId))
            }
            return params.toTypedArray()
        }
    }

    init {
        this.logResponse = true
    }
}
