/*
 * Launches a search screen whose initial text and url arrive as intent extras, reads both lazily,
 * and builds a single list page from them. The base activity calls createFragments to build the
 * pager and then onPagerReady, which pushes the current search text into that one page so it
 * reloads.
 */
package com.netease.buff.discovery.wiki.dota2.search

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.netease.buff.core.BuffActivity
import search.SearchBaseActivity

class Dota2WikiHeroSearchActivity : SearchBaseActivity() {

    companion object {

        /**
         * The new-task flag lets callers start the screen from a non-activity context, and the
         * transition animation is suppressed only when the caller is a BuffActivity.
         */
        fun start(context: Context, text: String, url: String) {
            val intent = Intent(context, Dota2WikiHeroSearchActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("text", text)
            intent.putExtra("url", url)
            context.startActivity(intent)
            (context as? BuffActivity)?.overridePendingTransition(0, 0)
        }
    }

    override fun getSearchSource() = "dota2"

    // The intent is only attached after construction, so it is read on first use.
    @get:JvmName("initialSearchTextValue")
    private val initialSearchText by lazy {
        intent?.getStringExtra("text") ?: ""
    }

    /**
     * The getter rename on the private property keeps its JVM name from clashing with this
     * override.
     */
    override fun getInitialSearchText(): String = initialSearchText

    private val url by lazy {
        intent?.getStringExtra("url") ?: ""
    }

    override fun createFragments(searchText: String): List<Fragment> {
        return listOf(Dota2WikiHeroSearchFragment.newInstance(searchText, url))
    }

    override fun onPagerReady(pagerAdapter: FragmentPagerAdapter, searchText: String) {
        (pagerAdapter.getItem(0) as Dota2WikiHeroSearchFragment).applySearchText(searchText)
    }
}
