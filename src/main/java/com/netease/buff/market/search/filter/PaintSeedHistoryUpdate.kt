/*
 * Keeps the paint seed history as a newest-first list of at most five distinct values, moving a
 * repeated value to the front.
 */
package com.netease.buff.market.search.filter

import qe.AppSession

internal fun paintSeedHistoryUpdate(value: String) {
    AppSession.paintSeedHistory = (AppSession.paintSeedHistory?.toMutableList() ?: mutableListOf()).apply {
        removeAll(StringEqualsPredicate(value))
        add(0, value)
        if (size > 5) {
            subList(5, size).clear()
        }
    }
}
