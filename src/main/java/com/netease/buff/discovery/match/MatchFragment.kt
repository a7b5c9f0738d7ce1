package com.netease.buff.discovery.match

import app.match.mode.MatchListMode
import com.netease.buff.R
import com.netease.buff.core.activity.tabs.AbstractTabsFragment
import com.netease.buff.core.activity.tabs.TabPage
import extensions.pagerFragmentTag
import resources.ResourceIds

/**
 * The e-sports matches, one [MatchListFragment] tab for each [MatchListMode]. Made by class name in
 * `MatchNavigator.createMatchFragment`.
 */
class MatchFragment : AbstractTabsFragment() {

    /** A channel of the discovery tab, as the tab itself: no back arrow in its toolbar, which would close the main screen. */
    override val toolbarIconMode: Int = 0

    override fun createOrFindPagesInfo(): List<TabPage> = MatchListMode.values().mapIndexed { index, mode ->
        val id = index.toLong()
        // Reuses the page the pager already holds, so a recreated fragment gets no second copy.
        val fragment = childFragmentManager.findFragmentByTag(pagerFragmentTag(ResourceIds.tabsViewPager, id))
            ?: MatchListFragment.newInstance(mode)
        val title = when (mode) {
            MatchListMode.TODAY -> R.string.matchListTitleToday
            MatchListMode.UPCOMING -> R.string.matchListTitleUpcoming
            MatchListMode.ENDED -> R.string.matchListTitleEnded
        }
        TabPage(fragment, getString(title), id)
    }
}
