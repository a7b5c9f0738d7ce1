package com.netease.buff.market.search.filter

import filtering.FilterHelperContract

/**
 * A [FilterHelperContract] that also takes the extra parameters of a search (for example
 * "PARAMS_KEY_BROADCAST"); [FilterHelper.performSearch] calls [onSearchWithParams] instead of
 * [onSearch] for it.
 */
interface ParamsSearchContract : FilterHelperContract {
    /** A plain search is a search with no extra parameters. */
    override fun onSearch(text: String?, filters: Map<String, String>) = onSearchWithParams(text, filters, emptyMap())

    fun onSearchWithParams(text: String?, filters: Map<String, String>, params: Map<String, String>)
}
