/*
 * Paged grid search page whose search text arrives in the arguments and is copied into the adapter
 * after initialization. Every page request sends the start page, the page size, the adapter's
 * current text and its filters. applySearchText replaces the adapter text and reloads, so the
 * arguments only seed the first search.
 */
package com.netease.buff.discovery.wiki.dota2.search

import android.os.Bundle
import android.view.ViewGroup
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.activity.list.ListFragment.ListStyle
import com.netease.buff.market.view.goodsList.AssetView
import paging.HolderContract
import holder.AssetViewHolder
import request.Dota2WikiSearchRequest
import res.DimenResources
import res.StringResources
import display.ScreenUtils

class Dota2WikiSearchFragment : ListFragment() {

    override val titleTextResId = StringResources.itemsTitle

    override val emptyTextResId = StringResources.searchEmpty

    override val endedTextResId = StringResources.searchEmpty

    override val endedFilteredTextResId = StringResources.searchEmpty

    override val style = ListStyle.GRIDS

    override val monitorCurrencyChanges: Boolean = true

    private val searchText by lazy {
        readSearchText(arguments)
    }

    /**
     * Same sizing as the single-page grid: width 1080, spacing 30 and span 3 yield (1080 - 30) / 3
     * - 30 = 320 pixels.
     */
    private val gridWidth by lazy {
        val width = ScreenUtils.getScreenWidth(requireContext())
        val horizontalPadding = resources.getDimensionPixelSize(DimenResources.gridSpacing)
        (width - horizontalPadding) / gridSpan - horizontalPadding
    }

    companion object {

        /**
         * A null text is stored as is, and readSearchText then throws on the first access to
         * searchText.
         */
        fun newInstance(searchText: String?): Dota2WikiSearchFragment {
            val ret = Dota2WikiSearchFragment()
            ret.arguments = Bundle().also {
                it.putString("searchText", searchText)
            }
            return ret
        }

        fun readSearchText(argument: Bundle?): String {
            argument ?: throw IllegalArgumentException("arguments should not be null")
            return argument.getString("searchText") ?: throw IllegalArgumentException("searchText should not be null")
        }
    }

    override fun onPostInitialize() {
        super.onPostInitialize()
        adapter.updateSearchText(searchText)
    }

    /**
     * force is not passed on. The adapter's text and filters are read at call time, so changes
     * made through applySearchText take effect on the next request.
     */
    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean) =
        Dota2WikiSearchRequest(startPage, pageSize, adapter.searchText, adapter.filters).execute()

    override fun createDataViewHolder(parent: ViewGroup, holderContract: HolderContract, viewType: Int): AssetViewHolder {
        return AssetViewHolder(AssetView(parent.context, null, 0, gridWidth), true)
    }

    fun applySearchText(searchText: String) {
        adapter.updateSearchText(searchText)
        reload()
    }
}
