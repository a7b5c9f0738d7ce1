/*
 * Fetches bookmark counts for each category and pushes each count into its matching store, with
 * global-action handling turned off for its responses.
 */
package app.userCenter.request

import com.netease.buff.core.network.ApiRequest
import com.netease.buff.userCenter.network.response.BookmarkSummaryResponse
import bookmark.MarketDataStores
import bookmark.SummaryLiveDataHub
import coroutine.launchCoroutine
import app.endpoints.ApiEndpoints
import api.BaseResponse
import kotlinx.coroutines.GlobalScope

class BookmarkSummaryRequest : ApiRequest<BookmarkSummaryResponse>(
    Method.GET,
    ApiEndpoints.bookmarkBrief()
) {

    /**
     * The count updates run in a coroutine on GlobalScope, so they are not tied to any screen's
     * lifecycle and may finish after this method returns.
     */
    override fun onValidAfterEnqueueSync(data: BookmarkSummaryResponse) {
        GlobalScope.launchCoroutine {
            // The goods count goes to MarketDataStores, while the user-show, sell-order,
            // buy-order, article and seller counts go to their SummaryLiveDataHub entries.
            MarketDataStores.goodsBookmarks.updateCount(data.data.goodsCount)
            SummaryLiveDataHub.userShowBookmarks().updateCount(data.data.userShowCount)
            SummaryLiveDataHub.sellOrderBookmarks().updateCount(data.data.sellOrderCount)
            SummaryLiveDataHub.buyOrderBookmarks().updateCount(data.data.buyOrderCount)
            SummaryLiveDataHub.articleBookmarks().updateCount(data.data.articleCount)
            SummaryLiveDataHub.articleBookmarks().updateCount(data.data.articleCount)
            SummaryLiveDataHub.sellerBookmarks().updateCount(data.data.sellerCount)
        }
    }

    override fun shouldHandleGlobalActions(response: BaseResponse): Boolean {
        return false
    }

}
