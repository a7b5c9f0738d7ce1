/*
 * Launches a two-tab search screen, passing the initial text plus a wiki object serialized to JSON
 * through the intent, and decodes that object lazily on first use. createFragments builds the two
 * pages in a fixed order, and onSearchViewsReady labels and shows the tabs. onPagerReady hands the
 * search text to both pages by index, so its casts depend on that order.
 */
package com.netease.buff.discovery.wiki.dota2.search

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.netease.buff.core.BuffActivity
import com.netease.buff.discovery.wiki.dota2.network.response.Dota2WikiResponse
import ui.dialog.FormEncoder as JsonIO
import res.StringResources
import search.SearchBaseActivity
import extensions.show

class Dota2WikiSearchActivity : SearchBaseActivity() {

    companion object {

        /**
         * The wiki object is sent as a JSON string extra so parseWiki can rebuild it with the same
         * class. The transition animation is disabled only for a BuffActivity caller.
         */
        fun start(context: Context, text: String, data: Dota2WikiResponse.Dota2Wiki) {
            val intent = Intent(context, Dota2WikiSearchActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("text", text)
            intent.putExtra("data", JsonIO.toJson(data, Dota2WikiResponse.Dota2Wiki::class.java))
            context.startActivity(intent)
            (context as? BuffActivity)?.overridePendingTransition(0, 0)
        }
        /**
         * Throws when the intent is null, when the data extra is missing (through the non-null
         * assertion), or when decoding yields null.
         */
        fun parseWiki(intent: Intent?): Dota2WikiResponse.Dota2Wiki {
            intent ?: throw IllegalStateException("args should not be empty")
            val data = intent.getStringExtra("data")!!
            return JsonIO.fromJson(data, Dota2WikiResponse.Dota2Wiki::class.java) ?: throw IllegalArgumentException("mal-formatted goods data input")
        }
    }

    override fun getSearchSource() = "dota2"

    // The intent is only attached after construction, so it is read on first use.
    @get:JvmName("initialSearchTextValue")
    private val initialSearchText by lazy {
        intent?.getStringExtra("text") ?: ""
    }

    /**
     * The getter rename on the private property keeps its JVM getter from clashing with this
     * override.
     */
    override fun getInitialSearchText(): String = initialSearchText

    val wiki by lazy {
        parseWiki(intent)
    }

    override fun createFragments(searchText: String): List<Fragment> {
        val fragmentOne = Dota2WikiSearchFragment.newInstance(searchText)
        val fragmentTwo = Dota2WikiSearchFragment2.newInstance(searchText, wiki)
        return listOf(fragmentOne, fragmentTwo)
    }

    override fun onSearchViewsReady() {
        getSearchTabs().show()
        getTab1().setText(getString(StringResources.itemsTitle))
        getTab2().setText(getString(StringResources.heroesTitle))
        getTab1().show()
        getTab2().show()
    }

    override fun onPagerReady(pagerAdapter: FragmentPagerAdapter, searchText: String) {
        (pagerAdapter.getItem(0) as Dota2WikiSearchFragment).applySearchText(searchText)
        (pagerAdapter.getItem(1) as Dota2WikiSearchFragment2).applySearch(searchText)
    }
}
