package com.netease.buff.market.search.searchView

/**
 * What a filter bar reports to the screen it filters for.
 */
interface SearchViewContract {
    /** Whether the screen still takes searches (false once it is closing). */
    fun isEnabled(): Boolean

    /** The search text or the filters changed. */
    fun onFilterChanged(keyword: String, filters: Map<String, String?>)

    /** The secondary icon switched to tab [index]. */
    fun onSecondaryIconSelected(index: Int)
}
