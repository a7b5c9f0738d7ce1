package com.netease.buff.discovery.match.res

import com.netease.buff.R

/**
 * Layouts under the names the code reads them by, joined to the one app `R`.
 */
object MatchResIdsString {
    const val dateItemViewType = R.layout.match_date_item
    const val statRowItem = R.layout.item_stat_row
    const val statTabItem = R.layout.item_stat_tab
}
