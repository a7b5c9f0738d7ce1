package com.netease.buff.discovery.match.event

import app.listing.router.MatchNavigator
import com.netease.buff.R
import com.netease.buff.core.activity.tabs.TabPage
import com.netease.buff.core.activity.tabs.TabsActivity

/**
 * An e-sports event: its matches and its stats, one tab each. Started by class name from
 * `MatchNavigator.openEventDetail` with [MatchNavigator.EventDetailArgs] under "_arg".
 */
class EventDetailActivity : TabsActivity() {

    private val args by lazy { intent.getSerializableExtra("_arg") as MatchNavigator.EventDetailArgs }

    override val pvTitleRes: Int = R.string.event_detail_title

    override val pages: List<TabPage> by lazy {
        listOf(
            TabPage(EventMatchFragment.newInstance(args.id), getString(R.string.event_detail_tab_matches), 0L),
            TabPage(EventStatsFragment.newInstance(args.id), getString(R.string.event_detail_tab_stats), 1L)
        )
    }
}
