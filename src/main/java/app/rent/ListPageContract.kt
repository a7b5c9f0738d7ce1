package app.rent

import com.netease.buff.market.model.SellOrder

/**
 * A list of the rent tab ([MarketLeaseFragment]) as [RentGoodsFragment] drives it: the filters of
 * the search bar and the state handed between the list and card modes.
 */
interface ListPageContract {
    /** Takes [filters] (and the search [text]) for the next requests; reloads when [reSync]. */
    fun updateFilters(text: String?, filters: Map<String, String>, reSync: Boolean)

    /** Same as [updateFilters]: [performSearch] reloads the list. */
    fun applyFilter(text: String?, filters: Map<String, String>, performSearch: Boolean)

    /** Whether the list has loaded (the modes switch only then). */
    fun isLoaded(): Boolean

    fun searchText(): String?

    fun searchFilters(): Map<String, String>

    /** The loaded orders and the first visible position. */
    fun searchExtras(): Pair<List<SellOrder>, Int>

    /** Shows what the list of the other mode showed: its search, orders and position. */
    fun syncDisplayState(text: String?, filters: Map<String, String>, extras: Pair<List<SellOrder>, Int>)
}
