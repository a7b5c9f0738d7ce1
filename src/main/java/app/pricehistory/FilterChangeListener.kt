/*
 * Forwards filter changes from other market pages to the price-history fragment.
 */
package app.pricehistory

import app.market.filter.MarketFilterManager.FilterChangeListenerBase
import app.market.filter.MarketPage
import com.netease.buff.market.activity.market.util.MarketFilterItem

class FilterChangeListener(private val fragment: PriceHistoryFragment) :
    FilterChangeListenerBase() {
    override fun onFilterChanged(pageId: String, page: String, filters: Map<String, MarketFilterItem>) {
        // Only events from the fragment's own filter session count, and events raised by the
        // price-history page itself are ignored.
        if (fragment.filterHost?.sessionId == pageId && page != MarketPage.MARKET_PRICE_HISTORY
                .value
        ) {
            fragment.restoreFilterSelection(filters)
        }
    }
}
