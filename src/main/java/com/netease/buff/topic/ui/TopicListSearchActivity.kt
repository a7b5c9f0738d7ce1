/*
 * Search screen for topic lists tied to one game. `launch` puts the mode and game into the intent,
 * and this activity reads them back lazily. The game then keys the search source, the saved
 * history and the single result fragment. When the pager is ready, the search text goes to that
 * first page.
 */
package com.netease.buff.topic.ui

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.netease.buff.core.PersistentConfig
import com.netease.ps.sparrow.activity.ActivityLaunchable
import config.SearchHistoryConfig
import router.TopicRouter
import search.SearchBaseActivity

class TopicListSearchActivity : SearchBaseActivity() {

    companion object {

        /**
         * `mode` must be Serializable to fit in the intent; `game` may be null, and the screen
         * then uses the current game.
         */
        fun launch(launchable: ActivityLaunchable, mode: TopicRouter.TopicListMode, game: String?, requestCode: Int?) {
            val intent = Intent(launchable.launchableContext, TopicListSearchActivity::class.java)
            intent.putExtra("mode", mode)
            intent.putExtra("game", game)
            launchable.startLaunchableActivity(intent, requestCode)
        }
    }

    private val modeLazy = lazy {
        // A missing extra, or one of another type, falls back to LIST.
        intent?.getSerializableExtra("mode") as? TopicRouter.TopicListMode ?: TopicRouter.TopicListMode.LIST
    }

    /**
     * A null game extra falls back to `PersistentConfig.currentGame`; `!!` throws if both are
     * null, so history reads and writes never get a null key.
     */
    private val gameLazy = lazy {
        (intent?.getStringExtra("game") ?: PersistentConfig.currentGame)!!
    }

    private val game by gameLazy

    private val mode by modeLazy

    override fun getSearchSource(): String {
        return game
    }

    override fun getHistory(): List<String> {
        return SearchHistoryConfig.getSearchHistory(game)
    }

    override fun createFragments(searchText: String): List<Fragment> {
        return listOf(TopicRouter.topicList(mode, game, searchText))
    }

    override val pageMode: Int
        get() = 1

    /**
     * Only index 0 exists because `createFragments` returns one fragment; if that page is not a
     * `TopicListFragment`, the search text is dropped.
     */
    override fun onPagerReady(pagerAdapter: FragmentPagerAdapter, searchText: String) {
        (pagerAdapter.getItem(0) as? TopicListFragment)?.performSearch(searchText)
    }

    override fun saveHistory(value: List<String>) {
        SearchHistoryConfig.saveSearchHistory(game, value)
    }
}
