/*
 * Lets a caller run a market search from any mix of text, filters, tab and the triggering filter
 * helper.
 */
package app.market.filter2

import com.netease.buff.market.search.filter.FilterHelper

interface SearchFilterCallback {
    fun performSearchTextAndFilters(
        searchText: String? = null,
        filters: Map<String, String>? = null,
        searchTab: String? = null,
        triggerFilterHelper: FilterHelper? = null
    )
}
