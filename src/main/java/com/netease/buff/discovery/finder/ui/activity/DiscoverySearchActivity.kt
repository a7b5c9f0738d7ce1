/*
 * Provides a discovery search screen by filling in SearchBaseActivity's hooks. These give the
 * initial text from the "text" extra, the current game as the source, the DISCOVERY scene, and
 * history kept in search history prefs. For each search text it builds a single finder fragment,
 * and once the pager is ready it asks page 0 to run the search. The Launcher companion builds the
 * intent that starts it.
 */
package com.netease.buff.discovery.finder.ui.activity

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import app.listing.router.GoodsRouter
import config.SearchHistoryConfig as SearchHistoryPrefs
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.model.config.TextSearchConfig
import com.netease.ps.sparrow.activity.ActivityLaunchable
import search.SearchBaseActivity
import tracking.PageName

class DiscoverySearchActivity : SearchBaseActivity() {

    // Read lazily: the intent is not attached yet while the activity is being constructed.
    private val initialText by lazy { intent?.getStringExtra("text") ?: "" }
    /**
     * It is never reassigned in this class, so pageMode always reports 0.
     */
    private var currentPosition = 0

    private val searchConfig by lazy {
        TextSearchConfig.SceneType.DISCOVERY
    }

    override fun getSearchSource(): String = PersistentConfig.currentGame
    override fun getInitialSearchText(): String = initialText
    override fun getSearchConfigItem(): TextSearchConfig.SceneType = searchConfig
    override fun getHistory(): List<String> = SearchHistoryPrefs.getDiscoverySearchHistory()

    override fun createFragments(searchText: String): List<Fragment> {
        return listOf(
            GoodsRouter.newFinderFragment(
                false,
                searchText = searchText,
                pageSource = PageName.DISCOVERY_LIST_SEARCH_PAGE.value
            )
        )
    }

    override val pageMode: Int
        get() = currentPosition

    /**
     * The search runs only when page 0 is a DiscoveryFinderFragment; otherwise the safe cast turns
     * this into a no-op.
     */
    override fun onPagerReady(pagerAdapter: FragmentPagerAdapter, searchText: String) {
        (pagerAdapter.getItem(0) as? DiscoveryFinderFragment)?.performSearch(searchText)
    }

    override fun saveHistory(value: List<String>) {
        SearchHistoryPrefs.setDiscoverySearchHistory(value)
    }

    companion object Launcher {
        fun launch(launchable: ActivityLaunchable, text: String = "", requestCode: Int? = null) {
            launchable.startLaunchableActivity(
                Intent(launchable.launchableContext, DiscoverySearchActivity::class.java).apply {
                    // Allows launching from a context that is not an Activity.
                    // A result can only be delivered to a caller in the same task.
                    if (requestCode == null) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // The key must match the one initialText reads back.
                    putExtra("text", text)
                },
                requestCode
            )
        }
    }
}
