package com.netease.buff.browse_history.ui

import app.news.history.BrowseHistoryNewsFragment
import com.netease.buff.R
import com.netease.buff.core.activity.tabs.TabPage
import com.netease.buff.core.activity.tabs.TabsActivity
import com.netease.buff.topic.ui.browseHistory.BrowseHistoryTopicPostListFragment
import usershow.browsehistory.BrowseHistoryUserShowFragment

/**
 * The user's browsing history, one tab a kind of item: the articles read, the topic posts and the user shows viewed. Started by class
 * name from `BrowseHistoryRouter.buildBrowseHistoryIntent`.
 */
class BrowseHistoryActivity : TabsActivity() {

    override val pvTitleRes: Int = R.string.browse_history_title

    override val pages: List<TabPage> by lazy {
        listOf(
            TabPage(BrowseHistoryNewsFragment(), getString(R.string.browse_history_tab_news), 0L),
            TabPage(BrowseHistoryTopicPostListFragment(), getString(R.string.browse_history_tab_topic), 1L),
            TabPage(BrowseHistoryUserShowFragment(), getString(R.string.browse_history_tab_user_show), 2L)
        )
    }
}
