/*
 * Shows a zone's sell orders in an asset grid, in one of two modes chosen by the "arg_in_pager"
 * argument. In pager mode the zone comes from the fragment arguments and every page is fetched
 * from the network. In standalone mode the home page hands over its already-loaded orders and
 * filter helper through companion fields. Those orders are served as page 1, and later list pages
 * fetch the server page one lower, with duplicates removed. loadState must run in onCreateView
 * before the base view is built, because the lateinit fields it fills are read during setup. The
 * sellOrders list and the firstPage flag tie performRequest and parseResponse together.
 */
package com.netease.buff.market.activity.market

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.GridLayoutManager
import listener.SafeClickListener
import com.netease.buff.core.PersistentConfig as GameSettings
import com.netease.buff.core.activity.list.AssetGridsHelper
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.core.model.jumper.ZoneParams
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.core.router.GoodsDetailRouter
import com.netease.buff.market.model.BasicUser
import com.netease.buff.market.model.Goods
import com.netease.buff.market.model.GoodsDetailItem
import com.netease.buff.market.model.GoodsTag
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.network.response.SellingOrdersResponse
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.market.search.model.FilterCategory
import com.netease.buff.market.search.model.FilterCategoryConfig
import com.netease.buff.market.search.model.GameFilters
import com.netease.buff.market.search.searchView.SearchContract
import com.netease.buff.market.search.searchView.SearchView
import com.netease.buff.market.search.searchView.SortToggleHelper
import com.netease.buff.market.view.goodsList.AssetView
import delegates.fragmentLazy
import filter.FilterCategoryKind
import app.homepage2.HomePageTransferData
import routes.DialogRoutes
import ui.dialog.FormEncoder as JsonIO
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.netease.buff.core.ApiUrlBuilder
import com.netease.buff.core.network.OkResult as SuccessResult
import paging.DataViewHolder
import androidx.recyclerview.widget.RecyclerView
import paging.HolderContract
import app.paging.PageInfo
import app.paging.TransferState
import com.netease.buff.market.search.FilterPopup
import request.ZoneSellOrdersRequest
import com.netease.buff.R
import tracking.GoodsClickEvent
import tracking.PageViewEvent
import tracking.RecommendTracker
import tracking.TrackedPage
import extensions.color
import utils.fadeIn
import extensions.hide
import util.launchable
import ui.setClipToParents
import extensions.show
import extensions.tint
import util.setImageTintColor
import zone.ZoneStyle

class ZoneSellOrderFragment : ListFragment() {

    companion object {

        // Handed over from the home page before the fragment is created, consumed once in loadPendingState().
        private var pendingInitState: HomePageTransferData<SellOrder>? = null

        /**
         * Set by fromHomePage and cleared by loadPendingState, so only one handover can be
         * pending. A second fromHomePage before the first fragment creates its view overwrites
         * both fields.
         */
        private var pendingFilterHelper: FilterHelper? = null

        /**
         * Reuses existingFragment when given and replaces its whole argument bundle. The entry
         * travels as JSON and is parsed back in loadArgumentState, and arg_in_pager = true selects
         * pager mode.
         */
        fun newInstance(existingFragment: ZoneSellOrderFragment?, game: String, entry: Entry, recommendPageName: String): ZoneSellOrderFragment {
            val fragment = existingFragment ?: ZoneSellOrderFragment()
            val arguments = Bundle()
            arguments.putBoolean("arg_in_pager", true)
            arguments.putString("game", game)
            arguments.putString("entry", JsonIO.toJson(entry))
            arguments.putString("arg_recommend_page_name", recommendPageName)
            fragment.arguments = arguments
            return fragment
        }

        /**
         * The home-page data is kept in static companion fields rather than the Bundle, and only
         * the mode flag goes into arguments. If loadPendingState later finds these fields null, it
         * finishes the activity.
         */
        fun fromHomePage(homePageTransferData: HomePageTransferData<SellOrder>?, filterHelper: FilterHelper?): ZoneSellOrderFragment {
            val fragment = ZoneSellOrderFragment()
            val arguments = Bundle()
            arguments.putBoolean("arg_in_pager", false)
            pendingInitState = homePageTransferData
            pendingFilterHelper = filterHelper
            fragment.arguments = arguments
            return fragment
        }

    }

    /**
     * Binds one SellOrder into a pooled AssetView, and on click opens goods detail with the
     * fragment's transfer contract.
     */
    class ZoneSellOrderViewHolder(
        private val containerView: AssetView,
        private val transferContract: GoodsDetailRouter.TransferContract,
        zoneStyle: String,
        private val gridsHelper: AssetGridsHelper,
        private val zoneId: String?
    ) : DataViewHolder<SellOrder>(containerView) {

        /**
         * Replaced on every render; the click listener set up in init reads whichever order was
         * bound last.
         */
        private lateinit var sellOrder: SellOrder

        /**
         * Stays null when no ZoneStyle value equals zoneStyle; render then shows no price-drop
         * text and no ribbon.
         */
        private val zoneStyleEnum: ZoneStyle? = ZoneStyle.values().find { it.value == zoneStyle }

        init {
            // The debounced click reports the goods name (or "-" without goods) and price. It
            // records a recommend click only when zoneId is non-null, and passes the contract so
            // the detail page can continue the same list.
            DialogRoutes.showAssetActions(containerView, object : SafeClickListener() {
                override fun onDebouncedClick(v: View) {
                    val name = sellOrder.goods?.name ?: "-"
                    GoodsClickEvent(name, sellOrder.price).send()
                    zoneId?.let { RecommendTracker.onItemClicked(it) }
                    val context = containerView.context
                    GoodsDetailRouter.open(context.launchable(), assetId = sellOrder.assetInfo.assetId, transferContract = transferContract)
                }
            }, true, getItem = { sellOrder.assetInfo }, getOriginPage = { zoneStyle })
        }

        override fun render(dataPosition: Int, item: SellOrder) {
            // Applied on every bind, so rebound views pick up the size after
            // gridsHelper.onConfigChanged().
            gridsHelper.applyGridSize(containerView)
            sellOrder = item
            // All setters below run with duringUpdate set, and the view is invalidated once after
            // it is cleared again.
            containerView.duringUpdate = true
            containerView.loadIcon(item.appId, item.goods?.iconUrl ?: "", item.assetInfo)
            containerView.nameText = item.goods?.name ?: ""
            containerView.priceText = item.priceText
            containerView.moreText = ""
            containerView.priceDropText = zoneStyleEnum?.let { item.getPriceDropDiff(it) } ?: ""
            containerView.stickerPremiumText = item.discountText
            item.goods?.let {
                containerView.headLine(it.tagColorMode, item.tagsAndColors, ribbon = zoneStyleEnum?.let { style -> item.getRibbonTextForZone(style) })
            }
            containerView.loadAsset(item.assetInfo, keyChainsIsCharm = item.goods?.isCharm ?: false)
            containerView.duringUpdate = false
            containerView.invalidate()
        }

    }

    /**
     * Non-null only in standalone mode, when the home page passed a helper; while null the
     * standalone search bar is hidden.
     */
    private var filterHelper: FilterHelper? = null
    /**
     * Initialized only by loadPendingState, so only standalone-mode code paths may read it.
     */
    private lateinit var initState: HomePageTransferData<SellOrder>
    private lateinit var api: String
    /**
     * Parsed from the entry's params JSON; gridsHelper, the search bar and the empty texts all
     * read it, so it must be set before the view is created.
     */
    private lateinit var params: ZoneParams
    private lateinit var gameId: String
    private var recommendPageName: String? = null

    /**
     * True when the handed-over state asks for lazy init. The page root stays hidden until the
     * first onLoaded, onEmpty or onLoadFailure reveals it with the slide-in animation.
     */
    private var pendingReveal: Boolean = false

    // Set when the first page is served from the orders handed over by the home page.
    private var firstPage: Boolean = false

    /**
     * Defaults to pager mode when the fragment has no arguments at all.
     */
    val inZonePager: Boolean by fragmentLazy(this) { arguments?.getBoolean("arg_in_pager") ?: true }

    override val titleTextResId: Int = R.string.zone_title

    override val endedTextResId: Int = R.string.zone_list_end

    override val endedFilteredTextResId: Int = endedTextResId

    override val inPager: Boolean by fragmentLazy(this) { inZonePager }

    override val multiPage: Boolean = true

    override val hasToolbar: Boolean by fragmentLazy(this) { !inZonePager }

    override val hasSearchBar: Boolean = true

    override val showSelectionBar: Boolean = true

    override val style: ListFragment.ListStyle = ListFragment.ListStyle.GRIDS

    override val monitorCurrencyChanges: Boolean = true

    override val contentTopMargin: Int by fragmentLazy(this) { if (inZonePager) -MarketFragment.headerHeight else 0 }

    override val allowGoTop: Boolean by fragmentLazy(this) { inZonePager }

    override val monitorInspectionBackgroundChanges: Boolean = true

    override val monitorGameSwitch: Boolean = true

    /**
     * Standalone mode uses the home page's page size so the shifted server pages line up with the
     * handed-over first page; pager mode always asks for 60.
     */
    override val basePageSize: Int by fragmentLazy(this) { if (!inZonePager) initState.pageSize else 60 }

    /**
     * Orders handed over by the home page. While non-empty, standalone mode serves them as page 1.
     * Search, sorting, reload and login clear it, after which every request goes straight to the
     * network from page 1.
     */
    private val sellOrders = ArrayList<SellOrder>()

    /**
     * Built lazily from params.style, so it is only safe to touch after loadState has set params.
     */
    private val gridsHelper: AssetGridsHelper by fragmentLazy(this) {
        AssetGridsHelper(activity, params.style)
    }

    private val priceToggleHelper: SortToggleHelper by fragmentLazy(this) {
        SortToggleHelper.create(activity, viewSearchBar, SearchView.SideIcon.SECONDARY)
    }

    private val searchListener = object : SearchContract(this) {
        // Pushes filters and text into the adapter and sort toggle. It drops the handed-over
        // orders first so the reload starts from a real network page 1.
        override fun onSearch(text: String, filters: Map<String, String>) {
            adapter.updateFilters(filters); adapter.updateSearchText(text); priceToggleHelper.syncFilters(filters)
            if (!inZonePager && !hasNoSellOrders()) sellOrders.clear()
            reload()
        }

        override fun onSecondaryItemSelected(index: Int) {
            // Clears the handed-over orders before selecting the sort, so any reload the selection
            // causes is fetched from the network.
            if (!inZonePager && !hasNoSellOrders()) sellOrders.clear()
            priceToggleHelper.select(index)
        }

    }

    private val transferContract = object : GoodsDetailRouter.TransferContract {
        override val page: GoodsDetailRouter.GoodsPage
            get() = GoodsDetailRouter.GoodsPage.HOMEPAGE_ZONE

        // Rebuilt on each access from the adapter's current filters, plus "api" and "game" entries
        // that replace any filter of the same name. The detail page can therefore load further
        // items with the same query.
        override val transferState: TransferState<GoodsDetailItem> get() {
            val extra: MutableMap<String, String> = adapter.filters.toMutableMap().apply {
                put("api", api)
                put("game", gameId)
            }
            return GoodsDetailRouter.createTransferState(adapter, GoodsDetailRouter.GoodsPage.HOMEPAGE_ZONE, extra, params.style)
        }

    }

    override val emptyTextResId: Int
        get() = if (params.styleType == ZoneStyle.BOOKMARKS) R.string.zone_empty_bookmarks else R.string.zone_empty

    override val reloadMinDurationOverride: Long?
        get() = if (inZonePager) super.reloadMinDurationOverride else 0L

    override fun initSearchBar() {
        // TOP_BOOKMARKED and RECOMMEND zones get no sort options.
        val sortOptions: List<Pair<Drawable, CharSequence>>? =
            if (params.styleType != ZoneStyle.TOP_BOOKMARKED && params.styleType != ZoneStyle.RECOMMEND) priceToggleHelper.sortOptions() else null
        if (!inZonePager) {
            if (filterHelper == null) {
                viewSearchBarContainer.hide()
            } else {
                viewSearchBarContainer.show()
            }
            viewSearchBar.bindFilterHelper(filterHelper, searchListener, secondaryIcons = sortOptions, isCSSearchView = hasNoSellOrders())
            // Deferred until shown. It applies any preset params.filters, then opens the filter
            // popup on the preset category. A category id that is not found falls back to index 0,
            // and a blank category opens no popup.
            runOnShown {
                filterHelper?.let { helper ->
                    val category = params.filterCategory?.takeUnless { it.isBlank() }
                    val categoryIndex = if (category != null) {
                        val index = helper.filterCategoryWrappers.indexOfFirst { it.category.id == category }
                        if (index == -1) 0 else index
                    } else {
                        0
                    }
                    params.filters?.takeIf { it.isNotEmpty() }?.let {
                        helper.updateFiltersAndRelatedChoicesAndRelatedPageInfo(it, false)
                    }
                    if (category != null) {
                        FilterPopup.show(activity, FilterPopup.Params(viewSearchBar.getFilterView(), helper, initialCategoryIndex = categoryIndex))
                    }
                }
            }
        } else {
            // Config key order: params.searchConfig, then "zone.<style>" when such a filter page
            // exists for the game, then the market-popular page. For example, style "hot" uses
            // "zone.hot" only if that page is defined.
            val filterConfigKey = params.searchConfig
                ?: if (FilterHelper.containsFilterPage("zone." + params.style, gameId)) {
                    "zone." + params.style
                } else {
                    GameFilters.ListingPage.MARKET_POPULAR.value
                }
            var filters = FilterHelper.findFilterWrappers(filterConfigKey, gameId, true)
            if (filters == null) {
                viewSearchBarContainer.hide()
            } else {
                viewSearchBarContainer.show()
                if (params.styleType == ZoneStyle.BOOKMARKS) {
                    // Bookmarks also get the shelf category, placed first.
                    val shelfCategory = FilterHelper.findCategory(gameId, FilterCategoryKind.SHELF)
                    if (shelfCategory != null) {
                        val categories = mutableListOf(shelfCategory)
                        categories.addAll(filters.second)
                        filters = filters.first to categories
                    }
                }
            }
            // When the first category is a configuration-type filter, the bar opens on tab 1 with
            // configuration turned on; otherwise it opens on tab 0.
            val configurationMode = filters?.second?.firstOrNull()?.config?.filterType == FilterCategoryConfig.Type.CONFIGURATION
            val selectedFilterTab = if (configurationMode) 1 else 0
            viewSearchBar.bind(searchListener, filters, secondaryIcons = sortOptions, turnOnConfiguration = configurationMode, tabIndex = selectedFilterTab)
        }
    }

    /**
     * Ignored in pager mode and when no filter helper exists. If the fragment is not resumed, the
     * same work is deferred to the next resume.
     */
    fun applySearch(text: String?, filters: Map<String, String>) {
        if (inZonePager) {
            return
        }
        if (isResumed) {
            if (filterHelper == null) {
                return
            }
            val defaultFilters = filterHelper!!.getDefaultFilters()
            // Any filter key whose value differs from its default marks the icon active. A key
            // with a default value but missing from filters counts as different, because null !=
            // value.
            val modified = filterHelper!!.getFilterKeys().any { defaultFilters[it] != filters[it] }
            viewSearchBar.getFilterView().setImageTintColor(color(if (modified) R.color.filter_active else R.color.filter_inactive))
            searchListener.onSearch(text ?: "", filters)
        } else {
            runOnResume {
                if (filterHelper == null) {
                    return@runOnResume
                }
                val defaultFilters = filterHelper!!.getDefaultFilters()
                val modified = filterHelper!!.getFilterKeys().any { defaultFilters[it] != filters[it] }
                viewSearchBar.getFilterView().setImageTintColor(color(if (modified) R.color.filter_active else R.color.filter_inactive))
                searchListener.onSearch(text ?: "", filters)
            }
        }
    }

    private fun hasNoSellOrders() = sellOrders.isEmpty()

    private fun setupToolbar() {
        viewToolbar.setTitle(initState.entry?.title.toString())
        viewToolbar.setOnDrawerClickListener { activity.onBackPressed() }
        // With lazyInit the page stays hidden here and is revealed after the first load result;
        // otherwise it slides in right away.
        pendingReveal = initState.lazyInit
        if (!pendingReveal) {
            animateListPageIn()
        } else {
            viewListPageRoot.hide()
        }
    }

    // Slides the list page up from the tapped position (or from the bottom) once it is laid out.
    private fun animateListPageIn() {
        val rootView = viewListPageRoot
        val observer = rootView.viewTreeObserver
        // Waits for the first pre-draw so the toolbar, search bar and root heights are measured.
        observer.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // Removes itself on the first call. If the captured observer is no longer alive,
                // it uses the view's current observer instead.
                if (observer.isAlive) {
                    observer.removeOnPreDrawListener(this)
                } else {
                    rootView.viewTreeObserver.removeOnPreDrawListener(this)
                }
                val toolbarAndSearchBarHeight = viewToolbar.height + viewSearchBarContainer.height
                // Starting offset: with a tapped position of 800 and toolbar plus search bar
                // heights of 150 + 120, the page starts 530 px down. A zero offset starts it one
                // full height down, below the screen.
                viewListPageRoot.translationY = if (initState.currentPageOffset != 0) {
                    initState.currentPageOffset.toFloat() - toolbarAndSearchBarHeight
                } else {
                    viewListPageRoot.height.toFloat()
                }
                viewListPageRoot.animate().setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        viewSearchBarContainer.fadeIn()
                        viewToolbar.fadeIn()
                    }

                    override fun onAnimationStart(animation: Animator) {
                        // The toolbar and search bar stay invisible while the page slides, and
                        // fade in only when it ends.
                        viewSearchBarContainer.visibility = View.INVISIBLE
                        viewToolbar.visibility = View.INVISIBLE
                    }

                    override fun onAnimationCancel(animation: Animator) {}

                }).setDuration(300L).setInterpolator(FastOutSlowInInterpolator()).translationY(0f).start()
                // Returning false skips this frame, so the first frame actually drawn already has
                // the starting translation.
                return false
            }
        })
    }

    /**
     * Called from onCreateView before the base view is built, because params, api, gameId and
     * initState are lateinit and needed during setup.
     */
    fun loadState() {
        if (inZonePager) {
            loadArgumentState()
        } else {
            loadPendingState()
        }
    }

    fun loadPendingState() {
        // Takes and clears both companion fields so a later fragment cannot pick up this handover.
        val filterHelper = pendingFilterHelper
        pendingFilterHelper = null
        this.filterHelper = filterHelper
        val initState = pendingInitState
        pendingInitState = null
        val payload = JsonIO.converter().fromJson(initState?.entry?.params ?: "", ZoneParams::class.java, false, false)
        // Accepts the handover only with non-null state, parseable ZoneParams and an entry of ZONE
        // type; anything else finishes the activity.
        if (initState != null && payload != null && initState.entry?.type == Entry.Type.ZONE.value) {
            this.initState = initState
            sellOrders.clear()
            sellOrders.addAll(initState.transferData.items)
            this.params = payload
            api = ApiUrlBuilder.getApiUrl(payload.apiPath)
            gameId = initState.game
            recommendPageName = initState.recommendPageName
            return
        }
        activity.finish()
    }

    fun loadArgumentState() {
        // The game comes from the current game setting, not from the arguments.
        val entry = JsonIO.converter().fromJson(arguments?.getString("entry") ?: "", Entry::class.java, false, false)
        val zoneParams = JsonIO.converter().fromJson(entry?.params ?: "", ZoneParams::class.java, false, false)
        if (zoneParams == null) return
        if (entry?.type == Entry.Type.ZONE.value) {
            this.params = zoneParams
            gameId = GameSettings.currentGame()
            api = ApiUrlBuilder.getApiUrl(params.apiPath)
            recommendPageName = arguments?.getString("arg_recommend_page_name")
        }
    }

    /**
     * Only success results are touched. Each order's tags are refreshed against a sample view,
     * with the price-drop flag set for PRICE_DROPS zones, and its asset is preloaded.
     */
    fun preprocessResult(result: ValidatedResult<SellingOrdersResponse>): ValidatedResult<SellingOrdersResponse> {
        if (result is SuccessResult<*>) {
            for (item in (result.data as SellingOrdersResponse).page.items) {
                // Computes the display data up front, off the main thread.
                item.refreshTags(gridsHelper.sampleView(), params.styleType == ZoneStyle.PRICE_DROPS)
                AssetView.preload(item.assetInfo)
            }
        }
        return result
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        loadState()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onShown() {
        if (inZonePager) {
            launchOnWorkers {
                PageViewEvent(TrackedPage.MARKET_POPULAR).send()
            }
        }
        super.onShown()
        recommendPageName?.let {
            RecommendTracker.onPageShown(it)
        }
    }

    /**
     * Three paths. Pager mode fetches the requested page and size. Standalone mode with no
     * handed-over orders fetches with the home page's size. Otherwise list page 1 is built
     * locally, and list page n fetches server page n-1.
     */
    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): Any? {
        if (inZonePager) {
            val request = ZoneSellOrdersRequest(gameId, startPage, pageSize, adapter.searchText, adapter.filters, api)
            return preprocessResult(request.fetch())
        }
        if (hasNoSellOrders()) {
            val request = ZoneSellOrdersRequest(gameId, startPage, initState.pageSize, adapter.searchText, adapter.filters, api)
            return preprocessResult(request.fetch())
        }
        if (startPage == 1) {
            // The first page is the list handed over by the home page; later pages are fetched one page behind.
            firstPage = true
            // Goods are keyed by goods id, as the page check reads them. Orders without goods are left out of the map.
            val goods = LinkedHashMap<String, Goods>()
            for (order in initState.transferData.items) {
                val details = order.goods
                if (details != null) {
                    goods[order.goodsId] = details
                }
            }
            val users = LinkedHashMap<String, BasicUser>()
            // Reports one more than the number of handed-over orders as the total. Users are left
            // empty, and the items are the live sellOrders list.
            val totalCount = initState.transferData.items.size + 1
            val page = SellingOrdersResponse.Page(sellOrders, totalCount.toString(), goods, users)
            return preprocessResult(SuccessResult(SellingOrdersResponse(page)))
        } else {
            // For example, list page 2 asks for server page 1. That page overlaps the handed-over
            // orders, which parseResponse then removes.
            val request = ZoneSellOrdersRequest(gameId, startPage - 1, initState.pageSize, adapter.searchText, adapter.filters, api)
            return preprocessResult(request.fetch())
        }
    }

    override fun parseResponse(result: SuccessResult<*>): Pair<*, *> {
        // Network-only paths pass the server's page info through unchanged.
        if (inZonePager || hasNoSellOrders()) {
            val page = (result.data as SellingOrdersResponse).page
            return page.pageInfo to page.items
        }

        val pageInfo = (result.data as SellingOrdersResponse).page.pageInfo
        val items = (result.data as SellingOrdersResponse).page.items

        if (firstPage) {
            firstPage = false
            // The locally built first page reports its page count raised by 2 and is consumed once
            // via the firstPage flag.
            return pageInfo.copy(pageNum = pageInfo.pageNum, pageCount = pageInfo.pageCount + 2) to items
        } else {
            // Drop orders that were already shown on the handed-over first page.
            (result.data as SellingOrdersResponse).page.items.removeAll { item -> sellOrders.map { it.id }.contains(item.id) }
            // Shifted pages are renumbered one up: server page 1 of 5 is reported as page 2 of 6.
            // The removeAll above edits the same list returned here as items.
            return pageInfo.copy(pageNum = pageInfo.pageNum + 1, pageCount = pageInfo.pageCount + 1) to items
        }
    }

    override fun onReload() {
        // Drops the handed-over orders so the reload goes to the network from page 1.
        if (!inZonePager && !hasNoSellOrders()) {
            sellOrders.clear()
        }
        super.onReload()
    }

    override fun onLazyInit() {
        // Only pager mode follows the current game; standalone mode keeps the game from the
        // handover.
        if (inZonePager) {
            gameId = GameSettings.currentGame()
        }
        super.onLazyInit()
    }

    override fun onGameSwitched() {
        if (inZonePager) {
            gameId = GameSettings.currentGame()
        }
        super.onGameSwitched()
    }

    override fun onDestroyView() {
        // Cancels the slide-in so its listener does not touch views after they are destroyed.
        viewListPageRoot.animate().cancel()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pull-to-refresh is turned off in both modes.
        viewRefreshView.isEnabled = false
        // Skipped while finishing, because a failed loadPendingState leaves initState
        // uninitialized, and setupToolbar reads it.
        if (!inZonePager && finishing.not()) {
            viewListPageRoot.setBackgroundColor(color(R.color.zone_background))
            setupToolbar()
        }
    }

    override fun onPostInitialize() {
        super.onPostInitialize()
        // Warms the asset view pool on a worker thread, so createDataViewHolder can obtain ready
        // views.
        launchOnWorkers {
            gridsHelper.viewPool()
        }
        // Turns off clipping so grid items can draw outside their bounds.
        viewList.apply {
            clipChildren = false
            clipToPadding = false
            setClipToParents(false)
        }
    }

    override fun onLoaded() {
        super.onLoaded()
        if (!inZonePager) {
            // Restores the home page's scroll position and offset only while the handed-over
            // orders are still shown.
            if (!hasNoSellOrders()) {
                (layoutManager as? GridLayoutManager)?.scrollToPositionWithOffset(initState.currentListPosition, initState.currentListOffset)
            }
            if (pendingReveal) {
                viewListPageRoot.show()
                animateListPageIn()
                pendingReveal = false
            }
        }
    }

    override fun onEmpty() {
        super.onEmpty()
        if (!inZonePager) {
            if (pendingReveal) {
                viewListPageRoot.show()
                animateListPageIn()
                pendingReveal = false
            }
        } else {
            // In pager mode the bookmarks empty text is used only when there are no filters and no
            // search text; otherwise the generic empty text is shown.
            viewEmptyView.text = getString(if (params.styleType == ZoneStyle.BOOKMARKS && adapter.filters.isEmpty() && adapter.searchText.isBlank()) R.string.zone_empty_bookmarks else R.string.zone_empty)
        }
    }

    override fun onLoadFailure(messageResult: MessageResult<*>): Boolean {
        // Reveals a lazily hidden page on failure too, so it is never left hidden.
        if (!inZonePager && pendingReveal) {
            viewListPageRoot.show()
            animateListPageIn()
            pendingReveal = false
        }
        return super.onLoadFailure(messageResult)
    }

    override fun onLoggedIn() {
        // Drops the handed-over orders so data after login comes from the network.
        if (!inZonePager && !hasNoSellOrders()) {
            sellOrders.clear()
        }
        super.onLoggedIn()
    }

    /**
     * Views are taken from the shared pool and cast to AssetView. recommendPageName is passed as
     * the holder's zoneId for click tracking.
     */
    override fun createDataViewHolder(parent: ViewGroup, holderContract: HolderContract, viewType: Int): RecyclerView.ViewHolder =
            ZoneSellOrderViewHolder(gridsHelper.viewPool().obtain() as AssetView, transferContract, params.style, gridsHelper, recommendPageName)

    override fun updateGridAdapterOnConfigChanged() {
        super.updateGridAdapterOnConfigChanged()
        // The base adapter updates first, then the helper picks up the new size, which render
        // applies on the next bind.
        gridsHelper.onConfigChanged()
    }

}
