package com.netease.buff.discovery.match.res

import com.netease.buff.R

/**
 * Strings under the names the code reads them by, joined to the one app `R`.
 */
object MatchResIdsStyle {
    const val emptyTextResId = R.string.empty_text_res_id
    const val endedTextResId = R.string.ended_text_res_id
    const val matchCountFormat = R.string.match_count_format
    const val matchInfoEmpty = R.string.match_info_empty
    const val matchRatingTitle = R.string.match_rating_title
    const val statusEnded = R.string.status_ended
    const val statusLive = R.string.status_live
    const val statusOverdue = R.string.status_overdue
    const val statusUpcoming = R.string.status_upcoming
    const val titleTextResId = R.string.title_text_res_id
}
