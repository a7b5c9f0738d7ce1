/*
 * Fetches one page of auction history, picking the endpoint from the AuctionType (ended bids,
 * ongoing bids or selling) and building GET query parameters from paging, search, account and
 * filter values. The steamId is used twice: as the accountKey for the base GameApiRequest and,
 * when it is not blank, as the steamid parameter. After a successful response, each returned
 * item's end time is pushed into SellOrder.endTimeTracker.
 */
package app.market.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.GameApiRequest
import com.netease.buff.market.activity.auction.AuctionHistory.AuctionType
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.network.response.AuctionHistoryResponse
import http.NameValuePair

/**
 * The constructor flag eraseMessageFieldWhenHandledGlobally is passed to the base as
 * hidePanelOnMessage, and the base decides what that flag does.
 */
class AuctionHistoryRequest(
    page: Int,
    pageSize: Int,
    searchText: String? = null,
    filters: Map<String, String> = emptyMap(),
    appId: String? = null,
    gameId: String? = null,
    eraseMessageFieldWhenHandledGlobally: Boolean = false,
    auctionType: AuctionType,
    steamId: String? = null
) : GameApiRequest<AuctionHistoryResponse>(
    method = Method.GET,
    params = buildParams(page, pageSize, searchText, filters, steamId),
    endPoint = urlFor(auctionType),
    appId = appId,
    gameId = gameId,
    hidePanelOnMessage = eraseMessageFieldWhenHandledGlobally,
    accountKey = steamId
) {
    companion object {
        /**
         * The when has no else branch and covers all three AuctionType values, so a new value
         * needs its own endpoint here before this compiles.
         */
        private fun urlFor(auctionType: AuctionType): String {
            return when (auctionType) {
                AuctionType.BID_END -> ApiEndpoints.auctionBuyingHistoryEnded()
                AuctionType.BIDING -> ApiEndpoints.auctionBuyingHistoryOnSale()
                AuctionType.SELL -> ApiEndpoints.auctionSellingHistory()
            }
        }

        /**
         * Parameters go out in this order: page_num, optional page_size, search and steamid, then
         * every filter entry. Search and steamid are dropped when null or blank. For page 2,
         * pageSize 20, searchText " " and filters {sort_by=price}, the result is page_num=2,
         * page_size=20, sort_by=price. A filter whose key repeats an earlier name adds a second
         * pair and replaces nothing.
         */
        fun buildParams(
            page: Int,
            pageSize: Int?,
            searchText: String?,
            filters: Map<String, String>,
            steamId: String?
        ): Array<NameValuePair> {
            val params = ArrayList<NameValuePair>()
            params.add(NameValuePair("page_num", page))
            if (pageSize != null) {
                params.add(NameValuePair("page_size", pageSize.toString()))
            }
            if (searchText != null && !searchText.isBlank()) {
                params.add(NameValuePair("search", searchText))
            }
            if (steamId != null && !steamId.isBlank()) {
                params.add(NameValuePair("steamid", steamId))
            }
            for ((key, value) in filters) {
                params.add(NameValuePair(key, value))
            }
            return params.toTypedArray()
        }
    }

    override fun onSuccess(data: AuctionHistoryResponse) {
        super.onSuccess(data)
        // End times arrive in seconds and are stored in milliseconds, together with the request's
        // startTimeMillis. An endTimeSeconds of 90 becomes 90000, and a missing one becomes 0.
        data.items.forEach {
            SellOrder.endTimeTracker.update(startTimeMillis, it.id, (it.endTimeSeconds ?: 0L) * 1000L)
        }
    }
}
