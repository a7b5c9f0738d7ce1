/*
 * Runs a search screen for discovery topic posts. launch puts the initial text and an optional
 * topic id into the intent, and the lazy properties read them back under the same keys. Search
 * history is read and saved per current game from PersistentConfig. The pager holds one post-list
 * fragment built from the topic id and search text, and onPagerReady passes the text to that
 * fragment's performSearch.
 */
package com.netease.buff.topic.ui

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.netease.buff.core.PersistentConfig
import com.netease.ps.sparrow.activity.ActivityLaunchable
import config.SearchHistoryConfig
import tracking.PageName
import router.TopicRouter
import search.SearchBaseActivity

/**
 * 发现的帖子列表的搜索Activity
 */
class DiscoveryTopicSearchActivity : SearchBaseActivity() {

    companion object {

        /**
         * A null requestCode adds FLAG_ACTIVITY_NEW_TASK. Any non-null code leaves the flag off
         * and is passed on to startLaunchableActivity. The extra keys "text" and "topic id" must
         * match the getStringExtra calls below.
         */
        fun launch(launchable: ActivityLaunchable, text: String = "", topicId: String? = null, requestCode: Int? = null) {
            val intent = Intent(launchable.launchableContext, DiscoveryTopicSearchActivity::class.java).apply {
                if (requestCode == null) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra("text",text)
                putExtra("topic id",topicId)
            }
            launchable.startLaunchableActivity(intent, requestCode)
        }
    }

    override val pageMode: Int = 1

    /**
     * This is null when the launcher passed no topic id, and the post list then receives null.
     */
    private val topicId: String? by lazy {
        intent?.getStringExtra("topic id")
    }

    override fun getSearchSource(): String = PersistentConfig.currentGame

    @get:JvmName("getInitialSearchTextValue") private val initialSearchText: String by lazy { intent?.getStringExtra("text") ?: "" }
    override fun getInitialSearchText(): String/** 初始的搜索关键字 */
     = initialSearchText

    override fun getHistory(): List<String> = SearchHistoryConfig.getSearchHistory(getSearchSource())/** 获取搜索历史 */

    /**
     * Only one fragment is created, so it is item 0, which onPagerReady looks up.
     */
    override fun createFragments(searchText: String): List<Fragment> = listOf(
        TopicRouter.discoveryTopicPostList(topicId, PageName.DISCOVERY_TOPIC_POST_LIST_SEARCH_PAGE.value, searchText)
    )

    /**
     * 将搜索关键字交给第一页的帖子列表Fragment。
     */
    override fun onPagerReady(pagerAdapter: FragmentPagerAdapter, searchText: String) {
        (pagerAdapter.getItem(0) as? DiscoveryTopicPostListFragment)?.performSearch(searchText)
    }

    /**
     * Saves under the same source key that getHistory reads, so saved history comes back for the
     * same game.
     */
    override fun saveHistory(value: List<String>) = SearchHistoryConfig.saveSearchHistory(getSearchSource(), value)

 }
