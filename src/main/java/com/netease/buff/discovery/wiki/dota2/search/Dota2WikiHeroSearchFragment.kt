/*
 * Shows search results as a single-page grid. The url and search text travel in the fragment
 * arguments, and the text is copied into the adapter after initialization. Each request sends the
 * url together with the adapter's current search text. applySearchText replaces that text and
 * reloads, so later requests use the new value rather than the one in the arguments.
 */
package com.netease.buff.discovery.wiki.dota2.search

import android.os.Bundle
import android.view.ViewGroup
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.activity.list.ListFragment.ListStyle
import com.netease.buff.market.view.goodsList.AssetView
import paging.HolderContract
import holder.AssetViewHolder
import request.Dota2WikiHeroRequest
import res.DimenResources
import res.StringResources
import display.ScreenUtils

class Dota2WikiHeroSearchFragment : ListFragment() {

    /**
     * performRequest ignores startPage, pageSize and force, so one request fills the whole list.
     */
    override var multiPage = false

    override val titleTextResId = StringResources.itemsTitle

    override val emptyTextResId = StringResources.searchEmpty

    override val endedTextResId = StringResources.searchEmpty

    override val style = ListStyle.GRIDS

    override val monitorCurrencyChanges: Boolean = true

    private val url by lazy {
        readUrl(arguments)
    }

    private val searchText by lazy {
        readSearchText(arguments)
    }

    /**
     * Cell width is the screen width minus one spacing, divided by the span, minus another
     * spacing. For example, width 1080, spacing 30 and span 3 give 1050 / 3 - 30 = 320 pixels. An
     * attached context is needed on first read.
     */
    private val gridWidth by lazy {
        val width = ScreenUtils.getScreenWidth(requireContext())
        val horizontalPadding = resources.getDimensionPixelSize(DimenResources.gridSpacing)
        (width - horizontalPadding) / gridSpan - horizontalPadding
    }

    companion object {

        fun newInstance(text: String, url: String): Dota2WikiHeroSearchFragment {
            val ret = Dota2WikiHeroSearchFragment()
            ret.arguments = Bundle().also {
                it.putString("url", url)
                it.putString("text", text)
            }
            return ret
        }

        /**
         * Both readers throw IllegalArgumentException when the bundle or the key is missing, so a
         * fragment built without newInstance fails on first use of these values.
         */
        fun readSearchText(argument: Bundle?): String {
            argument ?: throw IllegalArgumentException("arguments should not be null")
            return argument.getString("text") ?: throw IllegalArgumentException("searchText should not be null")
        }

        fun readUrl(argument: Bundle?): String {
            argument ?: throw IllegalArgumentException("arguments should not be null")
            return argument.getString("url") ?: throw IllegalArgumentException("searchText should not be null")
        }

    }

    override fun onPostInitialize() {
        super.onPostInitialize()
        adapter.updateSearchText(searchText)
    }

    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean) =
        Dota2WikiHeroRequest(url, searchText = adapter.searchText).execute()

    override fun createDataViewHolder(parent: ViewGroup, holderContract: HolderContract, viewType: Int): AssetViewHolder {
        return AssetViewHolder(AssetView(parent.context, null, 0, gridWidth), true)
    }

    fun applySearchText(searchText: String) {
        adapter.updateSearchText(searchText)
        reload()
    }
}
