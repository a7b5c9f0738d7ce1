package filtering

/**
 * What a [com.netease.buff.market.search.filter.FilterHelper] reports to its owner: whether the
 * owner still takes results ([isActive]; the filter page closes once it turns false) and each
 * search made from the search text and the selected filters ([onSearch]).
 */
interface FilterHelperContract {
    fun isActive(): Boolean

    fun onSearch(text: String?, filters: Map<String, String>)
}
