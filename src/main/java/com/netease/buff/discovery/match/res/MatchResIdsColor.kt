/*
 * Collects app colour resource ids under constant names, so match code refers to them through this
 * object. Each const val compiles only because its R.color field is a compile-time constant.
 */
package com.netease.buff.discovery.match.res

import com.netease.buff.R

/**
 * Colours under the names the code reads them by, joined to the one app `R`.
 */
object MatchResIdsColor {
    const val dateBackground = R.color.date_background
    const val dividerColor = R.color.divider_color
    const val refreshSchemePrimary = R.color.refresh_scheme_primary
    const val refreshSchemeSecondary = R.color.refresh_scheme_secondary
    const val selectedBackground = R.color.selected_background
    const val selectedText = R.color.selected_text
    /**
     * One background per match status: live, neutral, overdue and upcoming.
     */
    const val statusLiveBackground = R.color.status_live_background
    const val statusNeutralBackground = R.color.status_neutral_background
    const val statusOverdueBackground = R.color.status_overdue_background
    const val statusUpcomingBackground = R.color.status_upcoming_background
    const val unselectedText = R.color.unselected_text
}
