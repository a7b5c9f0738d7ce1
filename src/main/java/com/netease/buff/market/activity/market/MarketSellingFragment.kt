package com.netease.buff.market.activity.market

import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.market.goods.AssetGoodsHolder
import app.market.request.CachedMarketGoodsRequest
import app.market.request.MarketGoodsListRequest
import app.paging.SelectionPolicy
import app.ui2.ScrollToTop
import android.os.Bundle
import com.netease.buff.R
import com.netease.buff.core.activity.list.AssetGridsHelper
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.market.view.goodsList.AssetView
import fragments.BackPressHandler
import com.netease.buff.core.PersistentConfig
import tab.TabPageListener

/**
 * The market's goods on sale, as a grid. It is both a tab of the market page ([From.FROM_MARKET])
 * and the search overlay of the home page ([From.FROM_HOMEPAGE]), whose host sets its search
 * ([updateSearch]), title and shown state.
 */
class MarketSellingFragment : ListFragment(), ScrollToTop, BackPressHandler, TabPageListener {

    /** Where the list is shown. */
    enum class From {
        FROM_MARKET,
        FROM_HOMEPAGE
    }

    companion object {
        private const val ARG_FROM = "from"

        fun newInstance(from: From = From.FROM_MARKET): MarketSellingFragment = MarketSellingFragment().apply {
            arguments = Bundle().apply { putString(ARG_FROM, from.name) }
        }
    }

    private val from: From by lazy {
        arguments?.getString(ARG_FROM)?.let { name -> From.entries.firstOrNull { it.name == name } } ?: From.FROM_MARKET
    }

    override val titleTextResId: Int = R.string.title_market_goods_supply
    override val emptyTextResId: Int = R.string.empty_market_goods_supply
    override val endedTextResId: Int = R.string.ended_market_goods_supply
    override val style: ListStyle = ListStyle.GRIDS
    override val inPager: Boolean get() = from == From.FROM_MARKET
    override val hasToolbar: Boolean get() = from == From.FROM_HOMEPAGE
    override val allowGoTop: Boolean = true

    private val gridsHelper by lazy { AssetGridsHelper(requireContext(), javaClass.simpleName) }

    /** The filter helper the host handed over with the last search, if any. */
    private var filterHelper: FilterHelper? = null

    /** Title given by the host; shown in the toolbar once the view exists. */
    private var title: String? = null

    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): Any? {
        val filters = adapter.filters
        val gameId = PersistentConfig.currentGame
        // A forced load skips the short-lived cache of the first page.
        return if (force || startPage > 1) {
            MarketGoodsListRequest(startPage, pageSize, adapter.searchText, filters, gameId).execute()
        } else {
            CachedMarketGoodsRequest(startPage, pageSize, adapter.searchText, filters, gameId).execute()
        }
    }

    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): RecyclerView.ViewHolder {
        val view = gridsHelper.viewPool().obtain() as AssetView
        return AssetGoodsHolder.createGoods(view, null)
    }

    override fun onPostInitialize() {
        super.onPostInitialize()
        title?.let { viewToolbar.setTitle(it) }
    }

    /**
     * Sets the search text and filters from the host and loads with them (once shown, if the list
     * is not up yet). [searchTab] names no parameter of the goods list request, so it is not sent.
     */
    fun updateSearch(searchText: String?, filters: Map<String, String>?, searchTab: String?, triggerFilterHelper: FilterHelper?) {
        this.filterHelper = triggerFilterHelper
        if (view == null || !initialized) {
            runOnShown { onSearch(searchText ?: "", filters ?: emptyMap()) }
            return
        }
        onSearch(searchText ?: "", filters ?: emptyMap())
    }

    /** Sets the toolbar title; null keeps the default one. */
    fun updateTitle(title: String?) {
        this.title = title
        if (title != null && binding != null) {
            viewToolbar.setTitle(title)
        }
    }

    /** Clears search text, filters and title, so the next search starts from scratch. */
    fun resetSearch() {
        filterHelper = null
        title = null
        if (binding != null && initialized) {
            adapter.searchText = ""
            adapter.filters = emptyMap()
        }
    }

    override fun onTabPageOn(on: Boolean) {
        if (on) notifyShown() else notifyHidden()
    }

    override fun onBackPressed(): Boolean = false

    override fun isGoTopActionReady(): Boolean = allowGoTop && initialized && shown && binding != null

    override fun isAlreadyAtTop(): Boolean = when (val lm = viewList.layoutManager) {
        is LinearLayoutManager -> lm.findFirstCompletelyVisibleItemPosition() <= 0
        is StaggeredGridLayoutManager -> lm.findFirstCompletelyVisibleItemPositions(null).all { it <= 0 }
        else -> !viewList.canScrollVertically(-1)
    }

    override fun goTop() {
        viewList.stopScroll()
        viewList.scrollToPosition(0)
    }

    override fun goTopWithRefresh() {
        goTop()
        refreshAtTop()
    }

    override fun refreshAtTop() {
        viewRefreshView.isRefreshing = true
        reload()
    }
}
