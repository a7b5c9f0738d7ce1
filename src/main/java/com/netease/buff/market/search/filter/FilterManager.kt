package com.netease.buff.market.search.filter

import java.util.concurrent.ConcurrentHashMap

/**
 * The filter options the user saved or picked on the filter pages. They belong to the logged-in
 * user: [reset] drops them when the user logs out or switches.
 */
object FilterManager {

    /** The option picked on each filter page, by page. */
    private val selections = ConcurrentHashMap<String, Any>()

    fun reset() {
        selections.clear()
    }
}
