/*
 * Shows the user's backpack as a paged grid with a search bar, a notice strip above the grid and a
 * selection bar for selling or retrieving chosen items. The base list calls performRequest, which
 * sends the adapter's current filters and search text. parseResponse then hands back the page info
 * and items and refreshes the notice. createDataViewHolder builds a normal or thumbnail holder
 * according to thumbnailMode. Selection changes flow into updateSelectionState, which slides the
 * selection bar and bottom navigation. Three receivers are registered in onPostInitialize and
 * removed in onDestroyView, and each reloads or rebuilds the list when trades, goods state or the
 * game change.
 */
package com.netease.buff.backpack

import com.netease.buff.R
import android.annotation.SuppressLint
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.appcompat.widget.AppCompatTextView
import android.view.Gravity
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.recyclerview.widget.RecyclerView
import app.ui2.ViewSlideAnimator
import com.netease.buff.databinding.BackpackNoticeBinding
import com.netease.buff.databinding.BackpackSelectionBarBinding
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.activity.list.AssetGridsHelper
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.activity.list.ListFragment.ListStyle
import fragments.BackPressHandler
import com.netease.buff.core.model.config.PromptTextConfig
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.router.GoodsDetailRouter
import com.netease.buff.entry.MainActivity
import com.netease.buff.market.model.BackpackItem
import com.netease.buff.market.model.GoodsDetailItem
import com.netease.buff.market.network.request.ListingPreviewRequestAssetInfo
import com.netease.buff.market.network.response.BackpackResponse
import com.netease.buff.market.network.response.ResponseNotice
import com.netease.buff.market.network.response.TradesResponse
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.market.search.model.GameFilters
import com.netease.buff.market.search.searchView.SearchListener
import com.netease.buff.market.search.searchView.SearchView
import com.netease.buff.market.search.searchView.SortToggleHelper
import com.netease.buff.market.view.goodsList.AssetThumbView
import com.netease.buff.market.view.goodsList.AssetView
import com.netease.buff.tradeCenter.model.Trade
import delegates.viewLazy as viewScoped
import app.endpoints.OkResult
import features.AppFeatureFlags
import app.game.GameConfig as GameSwitchRegistry
import goodsstate.GoodsStateManager as GoodsStateNotifier
import extensions.appendWithSpans
import util.colorOf
import util.dpToPx
import extensions.hide
import androidx.core.view.isVisible
import extensions.launchOnView
import extensions.onClick
import extensions.show
import utils.stringOf
import app.market.request.BackpackRequest
import app.listing.router.ListingCreationRouter
import app.listing.router.ListingCreationRouter.ListingType
import extensions.withIO
import sell.ListingSource
import notification.NotificationCenter
import order.OrderMode
import options.displayModes
import app.paging.PagingViewHolder
import app.paging.SelectionPolicy
import app.paging.TransferState
import prompt.dialog.PromptDialog
import retrieval.RetrievalRequest
import app.market.filter2.SearchFilterCallback
import settings.DisplaySettings
import steam.TradeUrlInput
import trades.TradesManager
import ui.dialog.DelayHelper
import ui.dialog.DialogBuilderHelper
import util.GridSpanCalculator

@Keep
class BackpackFragment : ListFragment(), SearchFilterCallback, BackPressHandler {

    /**
     * The grid type values double as adapter view types and as display-mode tab indices, so tab 1
     * means thumbnail mode; ACTIVITY_SELL is the request code handed to the listing router.
     */
    companion object {
        private const val ACTIVITY_SELL = 0
        private const val GRID_TYPE_NORMAL = 0
        private const val GRID_TYPE_THUMBNAIL = 1
    }

    override val titleTextResId: Int get() = BackpackResIdsNine.title
    override val emptyTextResId: Int get() = BackpackResIdsNine.empty
    override val endedTextResId: Int get() = BackpackResIdsNine.ended
    override val endedFilteredTextResId: Int get() = BackpackResIdsNine.endedFiltered

    /**
     * With the feature flag on, this returns null and leaves the base behaviour; with it off, it
     * forces 0.
     */
    override val reloadMinDurationOverride: Long?
        get() = if (AppFeatureFlags.isEnabled()) null else 0L

    override val inPager: Boolean get() = true

    override val hasSearchBar: Boolean get() = true
    override val showSelectionBar: Boolean get() = true
    override val style: ListStyle get() = ListStyle.GRIDS
    /**
     * Lazy because resources are only reachable once the fragment is attached; the same pixel
     * value also sizes the notice in onPostInitialize.
     */
    override val gridsMarginTop: Int by lazy { resources.dpToPx(24) }
    override val monitorCurrencyChanges: Boolean get() = true

    /**
     * Holds search text that arrives before the fragment is initialized; onPostInitialize copies
     * it into the search bar.
     */
    private var initSearchText = ""

    /**
     * Inflated without a parent; onPostInitialize adds it to the refresh view's container.
     */
    internal val noticeView: AppCompatTextView by viewScoped(this) {
        BackpackNoticeBinding.inflate(layoutInflater).root
    }

    /**
     * Read from DisplaySettings once at construction; setThumbnailMode writes changes back so the
     * choice persists.
     */
    private var thumbnailMode = DisplaySettings.isThumbnailMode()

    private val gridsHelper: AssetGridsHelper by viewScoped(this) {
        AssetGridsHelper(activity, "backpack")
    }

    /**
     * Clears the selection bar container before inflating into it, so the bar holds only this
     * layout.
     */
    internal val selectionBarBinding: BackpackSelectionBarBinding by viewScoped(this) {
        viewSelectionBar.removeAllViews()
        BackpackSelectionBarBinding.inflate(layoutInflater, viewSelectionBar, true)
    }

    private val priceToggleHelper by viewScoped(this) {
        SortToggleHelper.create(activity, viewSearchBar, SearchView.SideIcon.TERTIARY)
    }

    /**
     * performRequest reads filters and search text from the adapter, so onSearch must store them
     * there before calling reload.
     */
    private val searchContract = object : SearchListener(this) {
        override fun onSearch(text: String, filters: Map<String, String>) {
            adapter.filters = filters
            adapter.searchText = text
            // Keeps the price sort icon in step with filters that may carry a sort value.
            priceToggleHelper.syncFilters(filters)
            reload()
        }

        override fun onTabClick(sideIcon: SearchView.SideIcon, tabIndex: Int) {
            // The tertiary icon toggles the price sort; the secondary one picks the display mode.
            if (sideIcon == SearchView.SideIcon.TERTIARY) {
                priceToggleHelper.select(tabIndex)
            } else {
                super.onTabClick(sideIcon, tabIndex)
            }
        }

        // The secondary menu index maps straight onto the grid type: index 1 switches to
        // thumbnails and any other index to normal grids.
        override fun onSecondaryItemSelected(index: Int) {
            setThumbnailMode(index == GRID_TYPE_THUMBNAIL)
        }
    }

    /**
     * Each read of transferState builds a fresh state from the adapter, so the detail page sees
     * the list as it is at that moment.
     */
    private val transferContract: GoodsDetailRouter.TransferContract = object : GoodsDetailRouter.TransferContract {
        override val page: GoodsDetailRouter.GoodsPage get() = GoodsDetailRouter.GoodsPage.BACKPACK
        override val transferState: TransferState<GoodsDetailItem>
            get() = GoodsDetailRouter.createTransferState(adapter, GoodsDetailRouter.GoodsPage.BACKPACK)
    }

    private val gameChangeReceiver by lazy { GameChangeReceiver(this) }

    /**
     * Asset ids of pending retrieval trades; TradeReceiver compares a fresh set against this one
     * to decide whether to reload.
     */
    internal var retrievingAssetIds = setOf<String>()

    private val tradeReceiver by lazy { TradeReceiver(this) }

    /**
     * Collects asset ids from retrieval trades that wait for the user to accept or have state 0.
     * Both sets drop duplicate ids, and the result is empty when no trade matches.
     */
    private fun gatherRetrievingAssetIds(): Set<String> {
        return mutableSetOf<String>().apply {
            LinkedHashSet<String>()
                .apply {
                    TradesManager.trades().forEach { trade ->
                        if (trade.type == Trade.TradeType.RETRIEVAL.value && (trade.state == Trade.STATE_WAITING_FOR_USER_TO_ACCEPT || trade.state == 0)) {
                            trade.assets.forEach { add(it.assetId) }
                        }
                    }
                }
                .let { addAll(it) }
        }
    }

    private val goodsStateReceiver by lazy { GoodsStateReceiver(this) }

    /**
     * Only BackpackItem selections are sent. The minimum delay starts before the router runs, so
     * the error callback waits it out before showing the error; on success the button shows done
     * 100 ms later.
     */
    internal fun prepareForSelling() = launchOnUI {
        selectionBarBinding.sellButton.showLoading()
        val loading = DelayHelper.MinimumDelay()
        val items = adapter.selectedItems().filterIsInstance<BackpackItem>()
        ListingCreationRouter.launchCreateListing(this@BackpackFragment, ACTIVITY_SELL, PersistentConfig.currentGame, OrderMode.AUTO,
            items.map { it.toListingAsset() }, {
            loading.await()
            sellPreparationError(it)
        }, {
            DelayHelper.delay(100)
            selectionBarBinding.sellButton.done()
        }, ListingSource.BACKPACK, melnoTec = false, type = ListingType.LISTING_SELL, steamId = null)
    }

    /**
     * Sends the selected items' ids with the given trade offer URL on the IO dispatcher, then
     * updates the retrieve button by result.
     */
    internal fun retrieve(tradeOfferUrl: String) = launchOnUI {
        selectionBarBinding.retrieveButton.showLoading()
        val items = adapter.selectedItems().filterIsInstance<BackpackItem>()
        val ids = items.map { it.id }
        val result = withIO { RetrievalRequest(assetIds = ids, tradeOfferUrl = tradeOfferUrl).execute() }
        // The BusinessError branch is listed first, so it wins over the general MessageResult
        // branch for any result that matches both; only it opens the trades drawer on a
        // duplicate-trade code.
        when (result) {
            is MessageResult.BusinessError -> {
                if (result.code == "SteamBot Trade Duplicate Create") {
                    val itemName = items.find { it.assetInfo.assetId != null }?.assetInfo?.assetId
                    (activity as MainActivity).openTradesDrawer(itemName)
                }
                showRetrievalError(result.message)
            }
            is MessageResult<*> -> {
                showRetrievalError(result.message)
            }
            is OkResult<*> -> {
                // On success the list reloads, the new trades go to TradesManager, the drawer
                // opens at the first item with an asset id, and the button resets 500 ms later.
                val trades = (result.data as TradesResponse).trades()
                reload()
                TradesManager.updateTrades(trades)
                (activity as MainActivity).openTradesDrawer(items.find { it.assetInfo.assetId != null }?.assetInfo?.assetId)
                toastLong(getString(BackpackResIdsNine.retrieveSuccess))
                DelayHelper.delay(500)
                selectionBarBinding.retrieveButton.reset()
            }
        }
    }

    /**
     * Called from the listing router's error callback; shows the message and puts the sell button
     * into its failure state.
     */
    internal fun sellPreparationError(message: String) {
        toastLong(message)
        selectionBarBinding.sellButton.failure()
    }

    /**
     * The span count depends on thumbnailMode, so updateGridSpan must run after the mode changes.
     */
    override fun calculateGridSpan(): Int {
        return GridSpanCalculator.spanCount(activity, thumbnailMode)
    }

    /**
     * Does nothing when the mode is unchanged; otherwise it stores the mode before updateGridSpan,
     * and getAdapterItemViewType reads the new value.
     */
    private fun setThumbnailMode(value: Boolean) {
        if (thumbnailMode != value) {
            thumbnailMode = value
            DisplaySettings.setThumbnailMode(value)
            updateGridSpan()
        }
    }

    /**
     * Returns early unless the fragment is shown, so a page not on screen cannot switch the main
     * tabs.
     */
    private fun showBottomNavigation(show: Boolean) {
        if (!shown) {
            return
        }
        (activity as? MainActivity)?.switchToTab(MainActivity.Tab.TAB_BACKPACK, show)
    }

    private fun showRetrievalError(message: String) {
        toastLong(message)
        selectionBarBinding.retrieveButton.failure()
    }

    /**
     * Also runs on every game switch through GameChangeReceiver. The sort index is read before
     * bind so rebinding restores it, and getOrNull skips an index outside the current sort
     * options.
     */
    override fun initSearchBar() {
        val filterInfo = FilterHelper.findFilterWrappersByPage(GameFilters.ListingPage.BACKPACK)
        val tabs = displayModes().map { it.icon(requireContext()) to stringOf(it.labelResId()) as CharSequence }
        val defaultSorting = priceToggleHelper.selectedIndex
        viewSearchBar.bind(searchContract, filterInfo, secondaryIcons = tabs, tertiaryIcons = priceToggleHelper.sortOptions())
        // The bar shows the current display mode and the sort chosen before it was bound again.
        val selectedSearchTab = if (thumbnailMode) GRID_TYPE_THUMBNAIL else GRID_TYPE_NORMAL
        viewSearchBar.setIconContent(SearchView.SideIcon.SECONDARY, tabs[selectedSearchTab].first, tabs[selectedSearchTab].second, selectedSearchTab)
        priceToggleHelper.sortOptions().getOrNull(defaultSorting)?.let { (icon, label) ->
            viewSearchBar.setIconContent(SearchView.SideIcon.TERTIARY, icon, label, defaultSorting)
        }
    }

    /**
     * The sell button asks for confirmation through a prompt before preparing a listing. The
     * retrieve button opens a non-cancelable confirm dialog, then asks for a trade URL, then calls
     * retrieve.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun initSelectionBar() {
        viewSelectionBar.updateNavigationBarPadding()
        viewSelectionBar.setOnTouchListener { _, _ ->
            // Swallow touches on the selection bar
            true
        }
        selectionBarBinding.sellButton.onClick {
            PromptDialog.show(
                    activity,
                    PersistentConfig.appConfigOrDefault.appDataConfig.textConfig.autoSellPrompt,
                    onConfirm = { prepareForSelling() }
            )
        }
        selectionBarBinding.retrieveButton.onClick {
            DialogBuilderHelper.builder(getActivity() as BuffActivity)
                    .setMessage(BackpackResIdsNine.retrieveConfirmMessage)
                    .setPositiveButton(BackpackResIdsNine.retrieveConfirm) { _, _ ->
                        TradeUrlInput.show(requireContext(), getString(BackpackResIdsNine.tradeUrlInputTitle), { tradeOfferUrl -> retrieve(tradeOfferUrl) }) {}
                    }
                    .setNegativeButton(BackpackResIdsNine.cancel, null)
                    .setCancelable(false)
                    .show()
        }
        selectionBarBinding.selectPage.onClick {
            // Select the items whose views are mostly visible on screen
            adapter.applySelections((0 until layoutManager.childCount).mapNotNull { index ->
                val itemView = layoutManager.getChildAt(index)
                if (itemView != null) {
                    val itemPosition = layoutManager.getPosition(itemView)
                    // Counts an item as on screen when no more than 35% of its height is above the
                    // list top and no more than 50% is below the list bottom. For a 200px item,
                    // top must be at least -70 and bottom at most list height + 100. Positions at
                    // or beyond getDataCount() and unselectable items are left out.
                    if (itemPosition != RecyclerView.NO_POSITION
                            && itemView.top >= -itemView.height * 0.35
                            && itemView.bottom <= viewList.height + itemView.height * 0.5
                            && itemPosition < adapter.getDataCount()
                            && adapter.isSelectable(itemPosition)) {
                        itemPosition to true
                    } else null
                } else null
            })
        }
    }

    /**
     * Consumes the back press only while the selection bar is visible, clearing the selection; the
     * initialized and binding checks keep it from touching views that do not exist yet.
     */
    override fun onBackPressed(): Boolean {
        return if (initialized && binding != null && viewSelectionBar.isVisible) {
            adapter.deselectAll()
            true
        } else false
    }

    // Every backpack item can be selected, for selling or for retrieval.
    override fun isItemSelectable(item: Any): Boolean {
        return item is BackpackItem
    }

    /**
     * Unregisters the three receivers added in onPostInitialize before the base class tears down
     * the view.
     */
    override fun onDestroyView() {
        TradesManager.unregister(tradeReceiver)
        GoodsStateNotifier.unregister(goodsStateReceiver)
        GameSwitchRegistry.unregisterReceiver(gameChangeReceiver)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Declares that item changes never resize the list view itself, so the RecyclerView can
        // skip re-measuring it.
        viewList.setHasFixedSize(true)
        viewRefreshView.setup()
    }

    /**
     * Converts the data position to an adapter position by adding 1 when a header exists, so data
     * 4 becomes 5. It returns when no holder is bound there or the view is already fully visible;
     * otherwise it scrolls smoothly to it.
     */
    override fun onListItemTapped(dataPosition: Int) {
        val itemPosition = dataPosition + if (header == null) 0 else 1
        val holder = viewList.findViewHolderForAdapterPosition(itemPosition) ?: return
        if (layoutManager.isViewPartiallyVisible(holder.itemView, true, true)) {
            return
        }
        layoutManager.smoothScrollToPosition(viewList, null, itemPosition)
    }

    override fun onPostInitialize() {
        super.onPostInitialize()
        // Fills the grid view pool on the UI coroutine so createDataViewHolder can take pooled
        // views.
        launchOnUI { gridsHelper.viewPool() }
        updateGridSpan()
        // The snapshot is taken before the trade receiver is registered, so its first callback
        // compares against the current trades.
        retrievingAssetIds = gatherRetrievingAssetIds()
        TradesManager.register(tradeReceiver)
        GoodsStateNotifier.register(goodsStateReceiver, GoodsStateNotifier.Source.BACKPACK)
        GameSwitchRegistry.registerReceiver(gameChangeReceiver)
        // Applies search text stored by performSearchTextAndFilters before the bar existed.
        if (initSearchText.isNotEmpty()) {
            viewSearchBar.setSearchText(initSearchText)
        }
        // The notice's height equals the grid's top margin of 24dp, so it fills the gap above the
        // grid.
        // It spans the width of the list and sits at the top of the refresh view's container.
        (viewRefreshView.parent as ViewGroup).addView(noticeView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, gridsMarginTop, Gravity.TOP))
    }

    /**
     * With the feature flag off it returns a disabled result and sends no request. Otherwise every
     * call schedules a notification refresh 6 s later. The request keeps notifications only while
     * the fragment is not shown, and processResult gets a sample view from the grid helper.
     */
    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): Any? {
        if (!AppFeatureFlags.isEnabled()) {
            return AppFeatureFlags.disabledResult<BackpackResponse>()
        }
        launchOnUI {
            DelayHelper.delay(6000)
            NotificationCenter.refresh()
        }
        val response = BackpackRequest(startPage, pageSize,
                filters = adapter.filters, searchText = adapter.searchText,
                keepNotification = !shown).execute()
        return BackpackViewHolder.processResult(response, gridsHelper.sampleView())
    }

    /**
     * Lets the grid helper react to the new configuration after the base adapter has updated.
     */
    override fun updateGridAdapterOnConfigChanged() {
        super.updateGridAdapterOnConfigChanged()
        gridsHelper.onConfigChanged()
    }

    /**
     * The notice is refreshed for page 1 or any page that carries a notice, so later pages without
     * one leave the current notice as is.
     */
    override fun parseResponse(result: OkResult<*>): Pair<*, *> {
        val response = result.data as BackpackResponse
        val page = (result.data as BackpackResponse).page
        if (response.page.pageNum == 1 || response.notice != null) {
            updateNotice(response.notice, response.noticePrompt)
        }
        return page.pageInfo to page.items
    }

    /**
     * Runs in the notice view's scope. A null or blank text hides the notice, and a missing colour
     * falls back to red. Without a prompt the notice is not clickable; with one, a tap opens the
     * prompt.
     */
    private fun updateNotice(notice: ResponseNotice?, noticePrompt: PromptTextConfig?) = noticeView.launchOnView {
        if (notice?.text.isNullOrBlank()) {
            noticeView.hide()
        } else {
            noticeView.show()
            noticeView.text = notice?.text
            noticeView.setTextColor(notice?.textColor ?: colorOf(R.color.g_red))
            if (noticePrompt == null) {
                noticeView.isClickable = false
            } else {
                noticeView.onClick {
                    // Shows the prompt from a copy with its cool-down set to 0, so the shared config
                    // object is never modified.
                    PromptDialog.show(noticeView.context, noticePrompt.copy(coolDownSeconds = 0L), onConfirm = {})
                }
            }
        }
    }

    /**
     * Only the search text is used; filters, tab and helper are ignored. Before initialization the
     * text is stored for onPostInitialize.
     */
    override fun performSearchTextAndFilters(searchText: String?, filters: Map<String, String>?, searchTab: String?, triggerFilterHelper: FilterHelper?) {
        if (initialized) {
            viewSearchBar.setSearchText(searchText.orEmpty())
        } else {
            initSearchText = searchText.orEmpty()
        }
    }

    /**
     * Normal grids reuse a pooled AssetView, while thumbnails build a new AssetThumbView each
     * time; any other view type throws.
     */
    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): PagingViewHolder<BackpackItem> {
        return when (viewType) {
            GRID_TYPE_NORMAL -> BackpackViewHolder(gridsHelper.viewPool().obtain() as AssetView, holderContract, transferContract, gridsHelper)
            GRID_TYPE_THUMBNAIL -> BackpackThumbViewHolder(AssetThumbView(parent.context), holderContract, transferContract)
            else -> throw IllegalArgumentException("Unknown viewType $viewType")
        }
    }

    /**
     * Every item gets the same type, taken from the current display mode rather than from the
     * item.
     */
    override fun getAdapterItemViewType(item: Any, position: Int): Int {
        return if (thumbnailMode) GRID_TYPE_THUMBNAIL else GRID_TYPE_NORMAL
    }

    /**
     * Runs after the base class has recorded the new counts, so the bar reflects them.
     */
    override fun onSelectionUpdated(selected: Int, total: Int) {
        super.onSelectionUpdated(selected, total)
        updateSelectionState()
    }

    /**
     * Refreshes the bar and bottom navigation when the page comes back into view, since
     * showBottomNavigation does nothing while hidden.
     */
    override fun onShown() {
        super.onShown()
        updateSelectionState()
    }

    /**
     * Caps the selected count at the page total, so 32 selected extras with a total of 30 show "30
     * / 30". With no known page the total is 0, so the bar always hides. Zero selected hides the
     * bar as GONE and restores the bottom navigation.
     */
    private fun updateSelectionState() {
        val total = adapter.currentPage?.totalCount ?: 0
        val selected = minOf(total, adapter.countSelectedExtras())
        when (selected) {
            0 -> {
                showBottomNavigation(true)
                ViewSlideAnimator.hideWithSlide(viewSelectionBar, View.GONE)
                selectionBarBinding.selectionCount.text = ""
            }
            else -> {
                showBottomNavigation(false)
                ViewSlideAnimator.showWithSlide(viewSelectionBar)
                selectionBarBinding.selectionCount.text = SpannableStringBuilder().apply {
                    appendWithSpans(selected.toString(), ForegroundColorSpan(colorOf(R.color.g_red)), RelativeSizeSpan(1.2f))
                    appendWithSpans(" / " + total)
                }
            }
        }
    }

    /**
     * Rebuilds the search bar on a game switch so its filters and tabs are read again.
     */
    private class GameChangeReceiver(private val fragment: BackpackFragment) : GameSwitchRegistry.GameSwitchReceiver() {

        override fun onGameSwitched() {
            fragment.initSearchBar()
        }
    }

    /**
     * Any backpack goods-state change reloads the whole list.
     */
    private class GoodsStateReceiver(private val fragment: BackpackFragment) : GoodsStateNotifier.Receiver() {
        override fun onChanged() = fragment.reload()
    }

    /**
     * Both a load and a failure recompute the retrieving set. The list reloads only when that set
     * differs, and set equality ignores order.
     */
    private class TradeReceiver(private val fragment: BackpackFragment) : TradesManager.StatusReceiver() {

        override fun onLoaded() = reloadIfNeeded()

        override fun onFailed(message: String) = reloadIfNeeded()

        private fun reloadIfNeeded() {
            // Skips all work while the fragment is finishing.
            if (fragment.finishing) {
                return
            }
            val retrievingAssetIds = fragment.gatherRetrievingAssetIds()
            if (fragment.retrievingAssetIds != retrievingAssetIds) {
                fragment.retrievingAssetIds = retrievingAssetIds
                fragment.reload()
            }
        }
    }
}

/** Pads the view's bottom by the height of the system navigation bar, so it stays above it. */
private fun View.updateNavigationBarPadding() {
    ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
        val bottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
        // Keeps the other three paddings and replaces only the bottom.
        v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, bottom)
        insets
    }
    // Asks for the insets to be dispatched again, so the listener also runs when they were already
    // applied before it was set.
    ViewCompat.requestApplyInsets(this)
}

/** Gives the pull-to-refresh spinner the app's accent colour. */
private fun SwipeRefreshLayout.setup() {
    setColorSchemeResources(R.color.accent)
}

/** The asset of a backpack item as the listing preview takes it. */
private fun BackpackItem.toListingAsset() = ListingPreviewRequestAssetInfo(
    game = game,
    goodsId = goodsId,
    contextId = assetInfo.contextId,
    assetId = assetInfo.assetId,
    classId = assetInfo.classId,
    instanceId = assetInfo.instanceId,
    marketHashName = goods.marketHashName
)
