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
import com.netease.buff.market.search.model.GameFilters
import com.netease.buff.market.search.searchView.SearchListener
import com.netease.buff.core.model.config.TextSearchConfig
import app.market.filterconfig.FilterOrigin
import filtering.FilterHelperContract
import com.netease.buff.market.view.goodsList.AssetView
import fragments.BackPressHandler
import com.netease.buff.core.PersistentConfig
import scheduler.Scheduler

/**
 * The market's goods on sale, as a grid. It is both a tab of the market page ([From.FROM_MARKET])
 * and the search overlay of the home page ([From.FROM_HOMEPAGE]), whose host sets its search
 * ([updateSearch]), title and shown state. Its search bar searches and filters the list (the
 * market list's filters, [GameFilters.ListingPage.MARKET_SELLING]), with the camera button of the
 * image search for users who may search by image.
 */
class MarketSellingFragment : ListFragment(), ScrollToTop, BackPressHandler {

    /** Where the list is shown. */
    enum class From {
        FROM_MARKET,
        FROM_HOMEPAGE
    }

    companion object {
        private const val ARG_FROM = "from"

        /** How long the host slides the search overlay in. */
        private const val SLIDE_IN_MILLIS = 200L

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
    override val hasSearchBar: Boolean = true

    private val gridsHelper by lazy { AssetGridsHelper(requireContext(), javaClass.simpleName) }

    /** Title given by the host; shown in the toolbar once the view exists. */
    private var title: String? = null

    /** Reloads the list with what the search bar searches for. */
    private val searchContract = object : FilterHelperContract {
        override fun isActive(): Boolean = !finishing

        override fun onSearch(text: String?, filters: Map<String, String>) {
            this@MarketSellingFragment.onSearch(text ?: "", filters)
        }
    }

    /**
     * The search bar searches the market's goods with the market list's filters
     * ([GameFilters.ListingPage.MARKET_SELLING]) and the saved filter configurations of the market,
     * as the home page's search does; a search that leaves the configuration picked behind
     * unselects it ([FilterSearchCallback]). For a user who may search by picture it shows the
     * camera button of the image search.
     */
    override fun initSearchBar() {
        val (game, wrappers) = FilterHelper.findFilterWrappersByPage(GameFilters.ListingPage.MARKET_SELLING) ?: (PersistentConfig.currentGame to emptyList())
        val configuration = FilterHelper.createConfigurationWrapper(game, FilterOrigin.MARKET_HOMEPAGE)
        val helper = FilterHelper(searchContract, listOfNotNull(configuration) + wrappers, game, configuration != null)
        helper.setOnSearchListener(FilterSearchCallback(helper, this))
        viewSearchBar.bindGameSearch(object : SearchListener(this) {}, helper,
            showScan = PersistentConfig.user?.allowSearchByImage == true, textSearchConfig = TextSearchConfig.SceneType.HOME, gameId = game)
    }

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
     * Searches as the host asks (once shown, if the list is not up yet): the search bar takes the
     * text and filters, or the state of the host's [triggerFilterHelper] (its text, filters and
     * saved configuration), and opens the filter page on [searchTab] when one is given. A search
     * equal to the one shown is not sent again: the list reloads once the overlay has slid in
     * ([DelayedReloadTask]).
     */
    fun updateSearch(searchText: String?, filters: Map<String, String>?, searchTab: String?, triggerFilterHelper: FilterHelper?) {
        if (view == null || !initialized) {
            runOnShown { updateSearch(searchText, filters, searchTab, triggerFilterHelper) }
            return
        }
        val repeated = triggerFilterHelper == null && (searchText ?: "") == adapter.searchText && (filters ?: emptyMap()) == adapter.filters
        viewSearchBar.restoreState(searchText, filters, searchTab, triggerFilterHelper)
        if (repeated) Scheduler.post(DelayedReloadTask(this), SLIDE_IN_MILLIS)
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
        title = null
        if (binding != null && initialized) {
            adapter.searchText = ""
            adapter.filters = emptyMap()
        }
    }

    /** As the home page's search results (shown), Back closes them and the home page shows again. */
    override fun onBackPressed(): Boolean {
        val host = parentFragment as? MarketTabsFragment
        if (host == null || !shown) return false
        host.toggleSearch(false)
        return true
    }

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
