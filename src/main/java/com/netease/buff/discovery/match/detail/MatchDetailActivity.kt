package com.netease.buff.discovery.match.detail

import app.listing.router.MatchNavigator
import com.netease.buff.R
import com.netease.buff.core.activity.tabs.TabPage
import com.netease.buff.core.activity.tabs.TabsActivity

/**
 * A match's detail: its info and its players' ratings, one tab each. Started by class name from
 * `MatchNavigator.buildMatchDetailIntent` with [MatchNavigator.MatchDetailArgs] under "_arg"; the
 * args' tab "rating" opens on the ratings.
 */
class MatchDetailActivity : TabsActivity() {

    companion object {
        const val TAB_RATING = "rating"
    }

    private val args by lazy { intent.getSerializableExtra("_arg") as MatchNavigator.MatchDetailArgs }

    override val pvTitleRes: Int = R.string.match_detail_title

    override val pages: List<TabPage> by lazy {
        listOf(
            TabPage(MatchInfoFragment.newInstance(args.id), getString(R.string.match_detail_tab_info), 0L),
            TabPage(MatchRatingFragment.newInstance(args.id), getString(R.string.match_rating_title), 1L)
        )
    }

    override fun onInitialized() {
        if (args.tab == TAB_RATING) {
            viewPager.currentItem = 1
        }
    }
}
