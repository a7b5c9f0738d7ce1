/*
 * Shows a paged grid of market goods in one of two modes: a zone page that builds its request from
 * Bundle arguments, or a home-launched overlay that takes its starting state from companion
 * statics. parseArguments runs in onCreate and sets gameId, params, api and the rent flag. In
 * overlay mode it also copies the preloaded goods, which are served locally as page 1 while server
 * pages are shifted by one. performRequest and parseResponse keep that offset in step. Search,
 * sort, reload and login clear the preloaded list and fall back to plain server paging. The
 * overlay is revealed by a slide-in animation, either at once or after the first load result when
 * lazyInit is set.
 */
package com.netease.buff.market.activity.market

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.core.ApiUrlBuilder
import app.endpoints.OkResult
import refresh.RefreshManager as GoodsStateBroadcast
import com.netease.buff.core.PersistentConfig as AppConfig
import com.netease.buff.core.activity.list.AssetGridsHelper
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.core.model.jumper.ZoneParams
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.market.model.MarketGoods
import com.netease.buff.market.network.response.MarketGoodsResponse
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.market.search.searchView.SearchListener
import com.netease.buff.market.search.searchView.SearchView
import com.netease.buff.market.search.searchView.SortToggleHelper
import com.netease.buff.market.view.goodsList.AssetView
import delegates.fragmentLazy
import app.market.goods.AssetGoodsHolder
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import ui.dialog.FormEncoder as JsonIO
import app.paging.PageInfo
import app.paging.PagingViewHolder
import app.paging.SelectionPolicy
import com.netease.buff.market.search.FilterPopup
import requests.ZoneMarketGoodsRequest
import com.netease.buff.R
import tracking.RecommendTracker
import app.homepage2.HomePageTransferData as BookmarkManagerProvider
import util.ViewUtils
import utils.fadeIn
import extensions.gone
import androidx.core.view.isGone
import extensions.tint
import util.setImageTintColor
import extensions.visible
import zone.ZoneStyle as ZoneMode

class ZoneMarketGoodsFragment : ListFragment() {

    /**
     * Overlay state is handed over through these statics, not the Bundle; parseArguments reads and
     * nulls them, so each value is consumed by at most one fragment.
     */
    companion object {

        private var sharedInitState: BookmarkManagerProvider<MarketGoods>? = null
        private var sharedFilterHelper: FilterHelper? = null

        /**
         * Builds the zone-page mode: entry travels as JSON and in_page is true, so inPager, the
         * toolbar and the search bar all follow the zone path.
         */
        fun newZoneInstance(game: String, entry: Entry, recommendPageName: String): ZoneMarketGoodsFragment {
            return ZoneMarketGoodsFragment().apply {
                arguments = Bundle().apply {
                    putString("game", game)
                    putString("entry", JsonIO.toJson(entry))
                    putBoolean("in_page", true)
                    putString("recommend_page_name", recommendPageName)
                }
            }
        }

        /**
         * Each call overwrites the statics, so creating two overlay fragments before the first
         * reaches onCreate hands the second one's state to both.
         */
        fun newHomeInstance(homePageTransferData: BookmarkManagerProvider<MarketGoods>?, filterHelper: FilterHelper?): ZoneMarketGoodsFragment {
            return ZoneMarketGoodsFragment().apply {
                Companion.sharedInitState = homePageTransferData
                Companion.sharedFilterHelper = filterHelper
                arguments = Bundle().apply {
                    putBoolean("in_page", false)
                }
            }
        }
    }

    override val titleTextResId = R.string.titleFavouriteGoods

    override val emptyTextResId = R.string.emptyListFavouriteGoods

    override val endedTextResId = R.string.endedListFavouriteGoods

    override val endedFilteredTextResId = endedTextResId

    /**
     * Resolved lazily from the in_page argument, which defaults to true when no arguments were
     * set.
     */
    override val inPager: Boolean by fragmentLazy { argInPager }

    override val hasToolbar: Boolean by fragmentLazy { !inPager }

    /**
     * In pager mode the content is pulled up by the MarketFragment header height so it sits under
     * that header.
     */
    override val contentTopMargin: Int by fragmentLazy { if (inPager) -MarketFragment.headerHeight else 0 }

    override val allowGoTop: Boolean by fragmentLazy { inPager }

    private val argInPager: Boolean by fragmentLazy { arguments?.getBoolean("in_page") ?: true }

    override val style = ListFragment.ListStyle.GRIDS

    override val multiPage = true

    override val hasSearchBar = true

    override val showSelectionBar: Boolean = true

    override val monitorCurrencyChanges: Boolean = true

    override val monitorGameSwitch: Boolean = true

    /**
     * Holds the preloaded overlay goods. While it is non-empty, page 1 is answered locally and
     * server page numbers are shifted down by one; once cleared, requests use the plain page
     * numbers.
     */
    private val goods: MutableList<MarketGoods> = ArrayList()

    /**
     * Only assigned in overlay mode; onViewCreated checks isInitialized before anything reads it.
     */
    private lateinit var initState: BookmarkManagerProvider<MarketGoods>

    private var filterHelper: FilterHelper? = null

    private lateinit var api: String

    private lateinit var params: ZoneParams

    private lateinit var gameId: String

    private var isMarketRentGame: Boolean = false

    private var recommendPageName: String? = null

    /**
     * Reads params.style, so it must not be touched before parseArguments has set params.
     */
    private val gridsHelper by fragmentLazy {
        AssetGridsHelper(buffActivity, params.style)
    }

    private val game by fragmentLazy { arguments?.getString("game") }

    /**
     * A missing entry argument is parsed from an empty string; the result is null-checked in
     * parseArguments.
     */
    private val entry by fragmentLazy {
        JsonIO.converter.fromJson(arguments?.getString("entry") ?: "", Entry::class.java, false, false)
    }

    /**
     * True while the overlay list root is hidden, waiting for the first load, failure or empty
     * result to trigger slideInListPage.
     */
    private var pendingReveal = false

    /**
     * The lease or normal variant is fixed on first access, so isMarketRentGame must already be
     * set by parseArguments.
     */
    private val priceToggleHelper by fragmentLazy {
        if (isMarketRentGame) {
            SortToggleHelper.forLease(buffActivity, viewSearchBar, SearchView.SideIcon.SECONDARY)
        } else {
            SortToggleHelper.create(buffActivity, viewSearchBar, SearchView.SideIcon.SECONDARY)
        }
    }

    private val searchListener = object : SearchListener(this) {

        // Filters and text go to the adapter before the reload, so performRequest sees the new
        // query; preloaded goods are dropped so results come from the server from page 1.
        override fun onSearch(text: String, filters: Map<String, String>) {
            adapter.updateFilters(filters)
            adapter.updateSearchText(text)
            priceToggleHelper.syncFilters(filters)
            if (!inPager && !isGoodsEmpty()) {
                goods.clear()
            }
            reload()
        }

        // Clears the preloaded goods before the sort change so the reload it triggers is not
        // answered from the local first page.
        override fun onSecondaryItemSelected(index: Int) {
            if (!inPager && !isGoodsEmpty()) {
                goods.clear()
            }
            priceToggleHelper.select(index)
        }
    }

    /**
     * Reloads on a selling-list refresh broadcast, but skips it when the view is destroyed or gone
     * so hidden pages do not fetch.
     */
    private val goodsStateReceiver by fragmentLazy {
        object : GoodsStateBroadcast.Listener() {
            override fun onRefresh() {
                val view = this@ZoneMarketGoodsFragment.view
                if (view == null || view.isGone) {
                    return
                }
                reload()
            }
        }
    }

    private fun isGoodsEmpty(): Boolean {
        return goods.isEmpty()
    }

    /**
     * Ignored in pager mode; when not resumed, the same work is queued with runOnResume so
     * viewSearchBar is used only while the view is live.
     */
    fun applySearch(text: String?, filters: Map<String, String>) {
        if (inPager) {
            return
        }
        if (isResumed) {
            if (filterHelper == null) {
                return
            }
            val defaultFilters = filterHelper!!.getDefaultFilters()
            // The filter icon is marked active if any known key differs from its default; for
            // example, defaults {sort: default} with filters {sort: price} gives changed = true.
            val changed = filterHelper!!.getFilterKeys().any { defaultFilters[it] != filters[it] }
            viewSearchBar.getFilterView().setImageTintColor(ViewUtils.getColor(requireContext(), if (changed) R.color.filter_active else R.color.filter_inactive))
            searchListener.onSearch(text ?: "", filters)
        } else {
            runOnResume {
                if (filterHelper == null) {
                    return@runOnResume
                }
                val defaultFilters = filterHelper!!.getDefaultFilters()
                val changed = filterHelper!!.getFilterKeys().any { defaultFilters[it] != filters[it] }
                viewSearchBar.getFilterView().setImageTintColor(ViewUtils.getColor(requireContext(), if (changed) R.color.filter_active else R.color.filter_inactive))
                searchListener.onSearch(text ?: "", filters)
            }
        }
    }

    /**
     * Overlay mode with preloaded goods rewrites page info so the local page 1 and the shifted
     * server pages form one sequence; otherwise the base parser is used.
     */
    override fun parseResponse(result: OkResult<*>): Pair<*, *> {
        result as OkResult<MarketGoodsResponse>
        return if (!inPager && !isGoodsEmpty()) {
            val page = result.data.pageInfo
            val newRawItems = result.data.items
            // This branch answers the synthetic first-page result. The flag is reset so later
            // responses take the shifting branch, and pageCount is raised by two.
            if (resetOnNextLoad) {
                resetOnNextLoad = false
                page.copy(pageNum = page.pageNum, pageCount = page.pageCount + 2) to newRawItems
            } else {
                //去重
                result.data.page.items.removeAll { item -> goods.map { it.id }.contains(item.id) }
                // The server page is renumbered one higher to match local numbering; for example,
                // server page 1 of 5 is reported as page 2 of 6.
                page.copy(pageNum = page.pageNum + 1, pageCount = page.pageCount + 1) to newRawItems
            }
        } else {
            super.parseResponse(result)
        }
    }

    /**
     * Picks the request by mode and preload state, then stamps selected filter values onto every
     * returned item.
     */
    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): Any? {

        return when {
            !inPager -> {
                if (!isGoodsEmpty()) {
                    if (startPage == 1) { //第一页特殊处理，用上页携带的数据刷新第一页
                        resetOnNextLoad = true
                        // No network call: the preloaded goods are wrapped as page 1, and
                        // resetOnNextLoad tells parseResponse to treat this result as the local
                        // page.
                        OkResult(MarketGoodsResponse(MarketGoodsResponse.Page(goods, 1, initState.pageSize, initState.transferData.items.size + 1, 2)))
                    } else { //本地第一页占用一页，服务端页码减一
                        // Local page 2 maps to server page 1, page 3 to page 2, and so on.
                        ZoneMarketGoodsRequest(initState.game, startPage - 1, initState.pageSize, adapter.searchText, adapter.filters, api).execute()
                    }
                } else {
                    // Without preloaded goods, overlay paging uses the handed-over game and page
                    // size but the requested page number unchanged.
                    ZoneMarketGoodsRequest(initState.game, startPage, initState.pageSize, adapter.searchText, adapter.filters, api).execute()
                }
            }
            else -> {
                // Pager mode uses the base class's pageSize and the current gameId, which
                // onLazyInit and onGameSwitched keep in step with AppConfig.
                ZoneMarketGoodsRequest(gameId, startPage, pageSize, adapter.searchText, adapter.filters, api).execute()
            }
        }.apply {
            // Only applied to success results; each filter key that is present overwrites the
            // matching item field, and absent keys leave the field unchanged.
            if (this is OkResult<*>) {
                (data as MarketGoodsResponse).page.items.forEach { item ->
                    adapter.filters["extra_tag_ids"]?.let { value -> item.extraTagIds = value }
                    adapter.filters["wearless_sticker"]?.let { value -> item.wearlessSticker = value }
                    adapter.filters["proplayer"]?.let { value -> item.proplayer = value }
                    adapter.filters["tournament"]?.let { value -> item.tournament = value }
                    adapter.filters["tournamentteam"]?.let { value -> item.tournamentTeam = value }
                }
            }
        }
    }

    /**
     * Views come from the grid helper's pool, which onPostInitialize warms on a worker; rent games
     * get the lease holder.
     */
    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): RecyclerView.ViewHolder {
        val view = gridsHelper.viewPool().obtain() as AssetView
        return isMarketRentGame.let { if (it) AssetGoodsHolder.createLease(view, recommendPageName) else AssetGoodsHolder.createGoods(view, recommendPageName) }
    }

    override fun initSearchBar() {
        if (inPager) {
            // The filter lookup key is the zone's searchConfig, or "zone." plus the style when
            // searchConfig is null; with no match, the bar is hidden and the empty state shown.
            val filters = FilterHelper.findFilterWrappers(params.searchConfig ?: "zone.${params.style}", gameId, true)

            if (filters == null) {
                viewSearchBar.gone()
                showEmpty()
            } else {
                viewSearchBar.visible()

                // TOP_BOOKMARKED zones bind without the price sort icons.
                if (params.styleType == ZoneMode.TOP_BOOKMARKED) {
                    viewSearchBar.bind(
                            contract = searchListener,
                            filterInfo = filters
                    )
                } else {
                    viewSearchBar.bind(
                            contract = searchListener,
                            filterInfo = filters,
                            secondaryIcons = priceToggleHelper.sortOptions()
                    )
                }
            }
        } else {
            // With no FilterHelper handed over, the whole search bar container is hidden, but
            // binding still goes ahead.
            if (filterHelper == null) {
                viewSearchBarContainer.gone()
            } else {
                viewSearchBarContainer.visible()
            }
            // Only zone entries of TOP_BOOKMARKED style drop the sort icons; every other overlay
            // binding includes them.
            if (initState.entry?.type == Entry.Type.ZONE.value) {
                if (params.styleType == ZoneMode.TOP_BOOKMARKED) {
                    viewSearchBar.bindFilterHelper(filterHelper = filterHelper, contract = searchListener, isCSSearchView = isGoodsEmpty())
                } else {
                    viewSearchBar.bindFilterHelper(filterHelper = filterHelper, contract = searchListener, secondaryIcons = priceToggleHelper.sortOptions(), isCSSearchView = isGoodsEmpty())
                }
            } else {
                viewSearchBar.bindFilterHelper(filterHelper = filterHelper, contract = searchListener, secondaryIcons = priceToggleHelper.sortOptions(), isCSSearchView = isGoodsEmpty())
            }
            // Deferred until shown so the popup can anchor to a laid-out filter view.
            runOnShown {
                filterHelper?.let { helper ->
                    val defaultCategory = params.filterCategory?.takeIf { str -> str.isNotBlank() }
                    // A category id that is not found falls back to index 0.
                    var defaultChoiceIndex = 0
                    defaultCategory?.let { str ->
                        defaultChoiceIndex = helper.filterCategoryWrappers.indexOfFirst { wrapper -> wrapper.category.id == str }.takeIf { index -> index != -1 } ?: 0
                    }
                    // Preset filters from the zone params are applied only when the map is
                    // non-empty.
                    params.filters?.takeIf { defaultMap -> defaultMap.isNotEmpty() }?.let { defaultMap ->
                        helper.updateFiltersAndRelatedChoicesAndRelatedPageInfo(defaultMap, false)
                    }
                    // The popup opens only when the zone names a non-blank default category.
                    if (defaultCategory != null) FilterPopup.show(buffActivity, FilterPopup.Params(viewSearchBar.getFilterView(), helper, initialCategoryIndex = defaultChoiceIndex))
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are parsed here, before any view work, because later lifecycle steps read
        // gameId, params and api.
        parseArguments()
    }

    override fun onDestroyView() {
        // Unregisters only if initialization reached onPostInitialize, where the receiver was
        // registered.
        if (initialized) {
            GoodsStateBroadcast.unregister(goodsStateReceiver)
        }
        super.onDestroyView()
    }

    override fun onEmpty() {
        super.onEmpty()
        // An empty first result still reveals the hidden overlay so the empty state is visible.
        if (!inPager && pendingReveal) {
            pendingReveal = false
            viewListPageRoot.visible()
             slideInListPage()
        }
    }

    override fun onGameSwitched() {
        // Game is updated before the base handler, which may reload with the new gameId.
        gameId = AppConfig.currentGame
        super.onGameSwitched()
    }

    override fun onLazyInit() {
        // In pager mode this replaces the gameId taken from arguments with the currently selected
        // game.
        if (inPager) {
            gameId = AppConfig.currentGame
        }
        super.onLazyInit()
    }

    override fun onLoadFailure(messageResult: MessageResult<*>): Boolean {
        // The hidden overlay is also revealed on failure, before the base failure handling runs.
        if (!inPager && pendingReveal) {
            pendingReveal = false
            viewListPageRoot.visible()       
            slideInListPage()
        }
        return super.onLoadFailure(messageResult)
        //加载失败时也要展示页面
    }

    override fun onLoaded() {
        super.onLoaded()
        if (!inPager) {
            if (!isGoodsEmpty()) { //set scroll position
                (layoutManager as? GridLayoutManager)?.scrollToPositionWithOffset(initState.currentListPosition, initState.currentListOffset)
            }

            if (pendingReveal) {
                pendingReveal = false
                viewListPageRoot.visible()
                slideInListPage() //首次加载则执行显影动画
            }
        }
    }

    override fun onLoggedIn() {
        // Login drops the preloaded goods so the list is refetched from the server.
        if (!inPager && !isGoodsEmpty()) {
            goods.clear()
        }
        super.onLoggedIn()
    }

    override fun onPostInitialize() {
        super.onPostInitialize()
        GoodsStateBroadcast.register(goodsStateReceiver, GoodsStateBroadcast.Page.MARKET_SELLING_LIST)

        // Creating the view pool on a worker moves that cost off the main thread before the first
        // bind.
        launchOnWorkers {
            gridsHelper.viewPool()
        }
    }

    override fun onReload() {
        // Any reload after the first load pages from the server only.
        if (!inPager && !isGoodsEmpty()) {
            goods.clear()
        }
        super.onReload()
    }

    override fun onShown() {
        super.onShown()
        recommendPageName?.let { RecommendTracker.onPageShown(it) }
    }

    private fun parseArguments() {
        if (inPager) {
            val entryJson = entry?.params ?: ""
            val param = JsonIO.converter.fromJson(entryJson, ZoneParams::class.java, false, false)
            // Finishes the host activity when the entry params do not parse, the type is neither
            // ZONE nor MARKET_RENT, or game is missing; params and api then stay unset.
            if (param == null || (entry?.type != Entry.Type.ZONE.value &&
                            entry?.type != Entry.Type.MARKET_RENT.value) || game == null) {
                buffActivity.finish()
                return
            }
            gameId = game!!

            params = param
            api = ApiUrlBuilder.getApiUrl(params.apiPath)

            val tempArguments = arguments
            recommendPageName = tempArguments?.getString("recommend_page_name")
            isMarketRentGame = entry?.type == Entry.Type.MARKET_RENT.value
        } else {
            // Statics are nulled right after reading so a later overlay instance cannot reuse
            // stale state.
            val param = sharedFilterHelper
            sharedFilterHelper = null
            filterHelper = param
            val state = sharedInitState
            sharedInitState = null
            val entryJson = state?.entry?.params ?: ""

            val entryParams = JsonIO.converter.fromJson(entryJson, ZoneParams::class.java, false, false)

            // Same validation as pager mode, applied to the handed-over state; on failure
            // initState stays uninitialized and onViewCreated stops early.
            if (state == null || (state.entry?.type != Entry.Type.ZONE.value &&
                            state.entry?.type != Entry.Type.MARKET_RENT.value) || entryParams == null) {
                buffActivity.finish()
                return
            }

            initState = state
            // The list is cleared before the copy so any earlier contents are not duplicated.
            goods.clear()
            goods.addAll(initState.transferData.items)

            params = entryParams
            api = ApiUrlBuilder.getApiUrl(params.apiPath)
            gameId = initState.game
            recommendPageName = initState.recommendPageName
            isMarketRentGame = initState.entry?.type == Entry.Type.MARKET_RENT.value
        }
    }

    /**
     * Set only by performRequest for the local first page and consumed once by parseResponse.
     */
    private var resetOnNextLoad = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (inPager) {
            super.onViewCreated(view, savedInstanceState)
            // Pull-to-refresh is enabled in both modes.
            viewRefreshView.isEnabled = true
        } else {
            if (!(::initState.isInitialized)) { //同步上半页穿来的参数，防止初始话失败不应该展示本页面
                return
            }
            // super runs only after the initState check, so a finishing activity never builds this
            // list.
            super.onViewCreated(view, savedInstanceState)
            // The translucent background lets the home page show through around the sliding list.
            viewListPageRoot.setBackgroundColor(ViewUtils.getColor(requireContext(), R.color.translucent_white_90))

            viewRefreshView.isEnabled = true
            setupToolbar()
        }
    }

    // slides the list page from its previous top position (or from below) into place
    private fun slideInListPage() {
        val listPageRoot = viewListPageRoot
        val viewTreeObserver = listPageRoot.viewTreeObserver
        // Waits for a pre-draw pass so the toolbar, search bar and list heights are measured
        // before the start offset is computed.
        viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // The observer captured earlier may have been replaced; in that case the listener
                // is removed from the view's current observer instead.
                if (viewTreeObserver.isAlive) {
                    viewTreeObserver.removeOnPreDrawListener(this)
                } else {
                    listPageRoot.viewTreeObserver.removeOnPreDrawListener(this)
                }
                val height =  viewToolbar.height + viewSearchBarContainer.height
                // Starts at the home page's list offset minus the header height, for example 400
                // minus (56 + 48) = 296 pixels; a zero offset starts one full list height below,
                // so it slides up.
                viewListPageRoot.translationY = initState.currentPageOffset.takeIf { it != 0 }?.toFloat()?.minus(height) ?: viewListPageRoot.height.toFloat()
                viewListPageRoot.animate()
                        .setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationCancel(animation: Animator) {

                            }

                            // The toolbar and search bar are hidden while the list moves and faded
                            // back in when it settles.
                            override fun onAnimationStart(animation: Animator) {
                                viewSearchBarContainer.visibility = View.INVISIBLE
                                viewToolbar.visibility = View.INVISIBLE

                            }

                            override fun onAnimationEnd(animation: Animator) {
                                viewSearchBarContainer.fadeIn()
                                viewToolbar.fadeIn()
                            }
                        })
                        .setDuration(300)
                        .setInterpolator(FastOutSlowInInterpolator())
                        .translationY(0f)
                        .start()
                // Returning false skips this frame, so the start translation is applied before
                // anything is drawn.
                return false
            }
        })

    }

    private fun setupToolbar() {
        viewToolbar.apply {
            title = initState.entry?.title.toString()
            setOnDrawerClickListener { onBackClicked(this) }
        }
        // With lazyInit, the list stays hidden until the first load result reveals it; otherwise
        // it slides in now.
        pendingReveal = initState.lazyInit
        if (pendingReveal.not()) {
            slideInListPage()
        } else {
            viewListPageRoot.gone()
        }
    }

    /**
     * The toolbar drawer button acts as back.
     */
    private fun onBackClicked(view: View) {
        buffActivity.onBackPressed()
    }
}
