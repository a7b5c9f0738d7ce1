package com.netease.buff.core.activity.list

import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import api.BaseResponse
import app.endpoints.OkResult
import app.like.InspectionThumbnailManager
import app.paging.GridSpanSizeLookup
import app.paging.PageInfo
import app.paging.PagingAdapter
import app.paging.PagingView
import app.paging.SelectionPolicy
import app.paging.UniqueIdProvider
import com.netease.buff.R
import announcements.AnnouncementRepository
import com.netease.buff.announcement.model.AnnouncementScenes
import com.netease.buff.core.BaseFragment
import com.netease.buff.core.model.config.Announcement
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.core.view.ToolbarView
import com.netease.buff.databinding.ListPageBinding
import com.netease.buff.market.search.searchView.SearchView
import com.netease.buff.market.view.AnnouncementView
import com.netease.buff.market.view.SwitchGamePopupView
import com.netease.buff.notification.view.NotificationNewIndicatorView
import app.game.GameConfig
import com.netease.buff.widget.adapter.paging.FooterView
import com.netease.buff.widget.view.BuffLoadingView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.lifecycle.lifecycleScope

/**
 * A screen of one list, loaded page by page from a request.
 *
 * The list loads when the fragment is first shown (see [BaseFragment.onLazyInit]).
 * A subclass names its texts (title, empty, ended), makes the request of a page ([performRequest])
 * and the view holder of an item ([createDataViewHolder]). The first page shows a loading view,
 * which turns into the list, the empty text ([onEmpty]) or the error with a retry
 * ([onLoadFailure]); scrolling near the end loads the next page while [multiPage], and an error
 * there shows in the list's footer, which retries on a tap. Pull to refresh and [reload] load the
 * first page again. The search bar ([hasSearchBar]) passes what the user searches for to [onSearch],
 * which reloads with that text and those filters.
 */
abstract class ListFragment : BaseFragment() {

    /** How the items are laid out. */
    enum class ListStyle {
        LIST, GRIDS, STAGGER
    }

    abstract val titleTextResId: Int

    /** Shown when the first page has no item. */
    abstract val emptyTextResId: Int

    /** Shown after the last item. */
    abstract val endedTextResId: Int

    /** Shown after the last item while a search text or filter applies. */
    open val endedFilteredTextResId: Int
        get() = endedTextResId

    open val style: ListStyle = ListStyle.LIST

    /** False loads a single page. */
    open val multiPage: Boolean = true

    /** Items asked for a page; rounded up to whole rows in grids. */
    open val basePageSize: Int = 60

    open val hasToolbar: Boolean = true

    open val hasSearchBar: Boolean = false

    /** A page of a pager: no toolbar of its own, and loading waits until the page is shown. */
    open val inPager: Boolean = false

    /** Whether [initSelectionBar] fills the bar below the list. */
    open val showSelectionBar: Boolean = false

    /** A view shown above the items, scrolling with them. */
    open val header: View? = null

    /** Whether the divider between list rows leaves a margin at its ends. */
    open val listDividerMargins: Boolean = false

    /** The margin of the divider ends, when [listDividerMargins]. */
    open val listDividerMargin: Int? = null

    /** Whether list rows get a divider. */
    open val listDivider: Boolean = false

    open val listDividerColor: Int = 0x1F000000

    open val listDividerWidth: Int = 1

    /** The space below the last item; null keeps the default. */
    open val bottomSpaceOverride: Int? = null

    /** The space the list keeps below its items (its bottom padding); 0 unless [bottomSpaceOverride] sets one. */
    open val bottomMargin: Int get() = bottomSpaceOverride ?: 0

    /** The space above the first row of a grid. */
    open val gridsMarginTop: Int = 0

    /** Padding of the list in grid styles; null keeps the layout's own. */
    open val gridsContainerPadding: Rect? = null

    /** Space between the cells in grid styles, in pixels. */
    open val gridsSpacing: Int = 0

    /** Whether a navigation bar below the screen needs room under the list. */
    open val hasNavBar: Boolean = false

    /** Whether the items are redrawn when the user picks another inspection background. */
    open val monitorInspectionBackgroundChanges: Boolean = false

    /** The shortest time a reload shows its spinner; null keeps the adapter's default. */
    open val reloadMinDurationOverride: Long? = null

    /** Whether a tap on the screen's tab scrolls the list back to the top. */
    open val allowGoTop: Boolean = false

    /** The top margin of the list's content, in pixels; negative pulls it up under what is above. */
    open val contentTopMargin: Int = 0

    /** Space above the list's first row, in pixels. */
    open val listTopMargin: Int = 0

    /** Whether the list's edges fade out as it scrolls. */
    open val fadeTopEdge: Boolean = false

    /** Which games the game switcher of the screen offers. */
    open val gameSwitcherType: SwitchGamePopupView.GameSwitcherType = SwitchGamePopupView.GameSwitcherType.NONE

    /** Whether the screen offers the game switcher. */
    open val showGameSwitcher: Boolean = false

    /** Shown after the last item while a search text or filter applies. */
    open val endedTextFiltered: String
        get() = getString(endedFilteredTextResId)

    /** Shown after the last item when no search text or filter applies. */
    open val endedTextUnfiltered: String
        get() = getString(endedTextResId)

    var binding: ListPageBinding? = null
        private set

    /** The page's own views, the toolbar's notification badge among them. */
    val viewToolbarBinding: ListPageBinding get() = binding!!
    val viewListPageRoot: FrameLayout get() = binding!!.listPageRoot
    val viewToolbar: ToolbarView get() = binding!!.toolbar
    val viewToolbarIcon1: ImageView get() = binding!!.toolbarIcon1
    val viewToolbarIcon2: ImageView get() = binding!!.toolbarIcon2
    val viewSearchBarContainer: FrameLayout get() = binding!!.searchBarContainer
    val viewRefreshView: SwipeRefreshLayout get() = binding!!.refreshView
    val viewRefreshViewOverlayContainer: FrameLayout get() = binding!!.refreshViewOverlayContainer
    val viewList: RecyclerView get() = binding!!.list
    val viewEmptyView: TextView get() = binding!!.emptyView
    val viewEmptyButton: Button get() = binding!!.emptyButton
    val viewSelectionBar: FrameLayout get() = binding!!.selectionBar
    val viewStickyBottomBar: FrameLayout get() = binding!!.stickyBottomBar

    /** The badge on the toolbar's game switcher (shown with [showGameSwitcher]). */
    val viewGameNotificationNewIndicatorView: NotificationNewIndicatorView get() = binding!!.gameNotificationIndicator

    private var loadingView: BuffLoadingView? = null

    /** The loading (and failure) view over the list. */
    val viewLoading: BuffLoadingView
        get() = loadingView ?: BuffLoadingView(requireContext(), null).also {
            loadingView = it
            binding!!.loadingContainer.addView(it, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        }

    private var searchBar: SearchView? = null

    /** The search bar, in [viewSearchBarContainer]. */
    val viewSearchBar: SearchView
        get() = searchBar ?: SearchView(requireContext()).also {
            searchBar = it
            viewSearchBarContainer.addView(it)
        }

    /** Columns of a grid. */
    var gridSpan: Int = 1
        private set

    lateinit var layoutManager: RecyclerView.LayoutManager
        private set

    lateinit var adapter: ListAdapter
        private set

    private val inspectionBackgroundReceiver = object : InspectionThumbnailManager.ChangedReceiver() {
        override fun onChanged() {
            adapter.notifyDataSetChanged()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = ListPageBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding!!.toolbarContainer.visibility = if (hasToolbar && !inPager) View.VISIBLE else View.GONE
        if (titleTextResId != 0) {
            viewToolbar.setTitle(titleTextResId)
        }
        gridSpan = if (style == ListStyle.LIST) 1 else calculateGridSpan()
        layoutManager = when (style) {
            ListStyle.LIST -> LinearLayoutManager(requireContext())
            ListStyle.GRIDS -> GridLayoutManager(requireContext(), gridSpan)
            ListStyle.STAGGER -> StaggeredGridLayoutManager(gridSpan, StaggeredGridLayoutManager.VERTICAL)
        }
        adapter = ListAdapter(pagingView, layoutManager)
        reloadMinDurationOverride?.let { adapter.scrollDelayMs = it }
        (layoutManager as? GridLayoutManager)?.spanSizeLookup = GridSpanSizeLookup(adapter, gridSpan, header != null, multiPage)
        viewList.layoutManager = layoutManager
        viewList.adapter = adapter
        (binding!!.contentContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = contentTopMargin
        viewList.isVerticalFadingEdgeEnabled = fadeTopEdge
        if (style == ListStyle.LIST && listDivider) {
            viewList.addItemDecoration(DividerDecoration())
        }
        if (gridsMarginTop != 0 && style != ListStyle.LIST) {
            viewList.setPadding(viewList.paddingLeft, gridsMarginTop, viewList.paddingRight, viewList.paddingBottom)
        }
        if (style != ListStyle.LIST) {
            gridsContainerPadding?.let { viewList.setPadding(it.left, it.top, it.right, it.bottom) }
            if (gridsSpacing > 0) {
                viewList.addItemDecoration(decoration.GridSpacingDecoration(gridsSpacing, false))
            }
        }
        bottomSpaceOverride?.let { viewList.setPadding(viewList.paddingLeft, viewList.paddingTop, viewList.paddingRight, it) }
        if (listTopMargin != 0) {
            viewList.setPadding(viewList.paddingLeft, viewList.paddingTop + listTopMargin, viewList.paddingRight, viewList.paddingBottom)
        }
        if (multiPage) {
            viewList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    adapter.onScrolled()
                }
            })
        }
        if (allowCountExpose) {
            viewList.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
                override fun onChildViewAttachedToWindow(view: View) {
                    val position = viewList.getChildAdapterPosition(view)
                    if (position != RecyclerView.NO_POSITION) exposeStartTimes[position] = SystemClock.elapsedRealtime()
                }

                override fun onChildViewDetachedFromWindow(view: View) {
                    val position = viewList.getChildAdapterPosition(view)
                    val start = exposeStartTimes.remove(position) ?: return
                    onItemExposed(position, SystemClock.elapsedRealtime() - start)
                }
            })
        }
        // A page with its own toolbar may offer the game switcher, the current game's icon opening it.
        if (showGameSwitcher && hasToolbar && !inPager) {
            binding!!.gameSwitcher.visibility = View.VISIBLE
            binding!!.gameIcon.setImageResource(GameConfig.currentIconRes)
            SwitchGamePopupView(requireActivity(), gameSwitcherType = gameSwitcherType, anchorView = binding!!.gameIcon)
        }
        viewRefreshView.setOnRefreshListener {
            viewRefreshView.isRefreshing = false
            reload()
        }
        viewLoading.setOnRetryListener { reload() }
        if (showSelectionBar) {
            viewSelectionBar.visibility = View.VISIBLE
            initSelectionBar()
        }
        if (monitorInspectionBackgroundChanges) {
            InspectionThumbnailManager.registerReceiver(inspectionBackgroundReceiver)
        }
        // Last, as it runs the first load of a page that doesn't wait to be shown (lazyInit off),
        // which needs the adapter set up above.
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * The search bar is set up once the subclass's onViewCreated has run too, since subclasses put
     * their own bar into [viewSearchBarContainer] there.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (hasSearchBar) {
            viewSearchBarContainer.visibility = View.VISIBLE
            initSearchBar()
        }
    }

    override fun onLazyInit() {
        super.onLazyInit()
        onPostInitialize()
        reload()
    }

    /** With the game switcher shown, a switched game shows its icon and reloads the list. */
    override fun onGameSwitched() {
        super.onGameSwitched()
        val binding = binding ?: return
        if (binding.gameSwitcher.visibility == View.VISIBLE) {
            binding.gameIcon.setImageResource(GameConfig.currentIconRes)
            reload()
        }
    }

    override fun onDestroyView() {
        if (monitorInspectionBackgroundChanges) {
            InspectionThumbnailManager.unregisterReceiver(inspectionBackgroundReceiver)
        }
        loadingView = null
        searchBar = null
        announcementView = null
        binding = null
        super.onDestroyView()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (binding != null && style != ListStyle.LIST) {
            updateGridAdapterOnConfigChanged()
        }
    }

    /** Called once the list is set up, before its first load. */
    open fun onPostInitialize() {}

    /** Fills [viewSearchBarContainer]; called when [hasSearchBar]. */
    open fun initSearchBar() {}

    /** Fills [viewSelectionBar]; called when [showSelectionBar]. */
    open fun initSelectionBar() {}

    /** The view holder of the items of [viewType]. */
    abstract fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): RecyclerView.ViewHolder

    /** The view holder of [header]. */
    open fun createHeaderViewHolder(parent: ViewGroup, holderContract: SelectionPolicy): RecyclerView.ViewHolder {
        val view = header ?: throw IllegalStateException("a list with a header must override header or createHeaderViewHolder")
        (view.parent as? ViewGroup)?.removeView(view)
        return object : RecyclerView.ViewHolder(view) {}
    }

    /** The view type of [item] at [position]: 0 unless overridden, never negative. */
    open fun getAdapterItemViewType(item: Any, position: Int): Int = 0

    /** Whether [item] can be picked when the list offers selection. */
    open fun isItemSelectable(item: Any): Boolean = true

    /**
     * Loads page [startPage] (from 1) of [pageSize] items; [force] skips caches. The answer is the
     * request's [ValidatedResult]; null (or anything else) counts as a failure.
     */
    abstract suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): Any?

    /**
     * Splits a loaded page into its paging state and its items: a pair of ([PageInfo], items), of
     * (items, page count) or of (items, whether more pages follow). By default the response itself
     * is a [PageInfo.Pageable].
     */
    open fun parseResponse(result: OkResult<*>): Pair<*, *> {
        val data = result.data
        if (data is PageInfo.Pageable<*>) {
            return data.toPair()
        }
        throw IllegalStateException("${data.javaClass.name} is no page: override parseResponse")
    }

    /** The footer data of a loaded page, handed to [populateFooter] when the footer shows. */
    open fun parseFooter(result: ValidatedResult<*>): Any? = Unit

    /** Fills the list's footer with [footerData] of the last page. */
    open fun populateFooter(footerView: FooterView, footerData: Any) {}

    /** Called when a load brought items. */
    open fun onLoaded() {}

    /** Called when the first page has no item; the empty text is already shown. */
    open fun onEmpty() {}

    /** Called when the first page failed; true means handled, otherwise the error and a retry show. */
    open fun onLoadFailure(messageResult: MessageResult<*>): Boolean = false

    /** Called when the selection changed: [selected] of [total] items. */
    open fun onSelectionUpdated(selected: Int, total: Int) {}

    /** Reloads with the search [text] and [filters]. */
    open fun onSearch(text: String, filters: Map<String, String>) {
        adapter.searchText = text
        adapter.filters = filters
        reload()
    }

    /** Columns of the grid: as many 160 dp cards as the width holds, at least two. */
    open fun calculateGridSpan(): Int {
        val metrics = resources.displayMetrics
        val cards = (metrics.widthPixels / (160 * metrics.density)).toInt()
        return cards.coerceAtLeast(2)
    }

    /** Recomputes [gridSpan], e.g. after the screen turned. */
    fun updateGridSpan() {
        gridSpan = calculateGridSpan()
        when (val lm = layoutManager) {
            is GridLayoutManager -> {
                lm.spanCount = gridSpan
                lm.spanSizeLookup = GridSpanSizeLookup(adapter, gridSpan, header != null, multiPage)
            }
            is StaggeredGridLayoutManager -> lm.spanCount = gridSpan
        }
        adapter.notifyDataSetChanged()
    }

    /** Called after a configuration change of a grid: recomputes the columns. */
    open fun updateGridAdapterOnConfigChanged() {
        updateGridSpan()
    }

    /** Whether a divider goes under the row at adapter [position]; not under the header. */
    open fun allowDividerAtAdapterPosition(position: Int): Boolean =
        !(adapter.headerShown && position == 0) && (position != 0 || topDividerForFullWidthCard)

    /** Whether the first row of the list gets a divider above it. */
    open val topDividerForFullWidthCard: Boolean = true

    /** Whether the list reports how long each row stayed on screen (see [onItemExposed]). */
    open val allowCountExpose: Boolean = false

    /** The row at adapter [position] left the screen after [exposeTimeMills] ms on it; only with [allowCountExpose]. */
    open fun onItemExposed(position: Int, exposeTimeMills: Long) {}

    /** When each row on screen came into view, by adapter position. */
    private val exposeStartTimes = HashMap<Int, Long>()

    /** Reports the row at adapter [position] as seen until now, and counts it from now on. */
    fun exposeItemForce(position: Int) {
        val start = exposeStartTimes[position] ?: return
        val now = SystemClock.elapsedRealtime()
        onItemExposed(position, now - start)
        exposeStartTimes[position] = now
    }

    /** Called when the item at [dataPosition] was tapped. */
    open fun onListItemTapped(dataPosition: Int) {}

    /** Loads the first page again (through [onReload]). */
    open fun reload() {
        onReload()
    }

    /** Loads the first page again; [force] drops the shown items first, so the loading view shows. */
    open fun reload(force: Boolean) {
        if (force) {
            adapter.clear()
        }
        reload()
    }

    /** The announcement of this list among the current game's [announcementScenes]; none by default. */
    open fun transformShowAnnouncement(announcementScenes: AnnouncementScenes?): Announcement? = null

    private var announcementView: AnnouncementView? = null

    /** The announcement the user closed; it stays hidden. */
    private var announcementClosed: Announcement? = null

    /**
     * Shows the announcement of [transformShowAnnouncement] under the search bar, again each time
     * the stored announcements change.
     */
    fun observableAnnouncement() {
        viewLifecycleOwner.lifecycleScope.launch {
            AnnouncementRepository.scenesFlow().collect { scenes ->
                val root = binding ?: return@collect
                val view = announcementView ?: AnnouncementView(requireContext()).also {
                    announcementView = it
                    val parent = root.searchBarContainer.parent as ViewGroup
                    parent.addView(it, parent.indexOfChild(root.searchBarContainer) + 1,
                        ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                }
                AnnouncementView.showAnnouncement(this@ListFragment, resources, announcementBlock = view.binding,
                    announcementClosed = announcementClosed, getCurrentConfig = { transformShowAnnouncement(scenes) },
                    onClose = { announcementClosed = it })
            }
        }
    }

    /** Loads the first page again; the current items stay until it arrives. */
    open fun onReload() {
        // A list whose view is gone (a pager page detached away from the shown one) loads again when its view comes back.
        val root = binding ?: return
        // A page not shown yet (its search bar searches as it is bound) loads once shown, in onLazyInit.
        if (!initialized) return
        if (adapter.isEmpty) {
            root.emptyContainer.visibility = View.GONE
            viewLoading.visibility = View.VISIBLE
            viewLoading.retry()
        }
        adapter.reload(force = true)
    }

    /** Shows the empty text in place of the list. */
    fun showEmpty() {
        viewLoading.hideLoadingImmediately()
        viewEmptyView.text = getString(emptyTextResId)
        binding!!.emptyContainer.visibility = View.VISIBLE
    }

    private val pagingView = object : PagingView {
        override val scope: CoroutineScope
            get() = coroutineScope

        override val context: Context
            get() = requireContext()

        override fun showLoading() {
            // The adapter calls this once a page brought items: the list replaces the loading view.
            if (binding == null) return
            binding?.emptyContainer?.visibility = View.GONE
            viewLoading.hideLoadingImmediately()
            onLoaded()
        }

        override fun hideLoading() {
            // The adapter calls this when the first page has no item.
            if (binding == null) return
            showEmpty()
            onEmpty()
        }

        override fun onMessageResult(messageResult: MessageResult<out BaseResponse>) {
            if (binding == null) return
            if (!onLoadFailure(messageResult)) {
                binding?.emptyContainer?.visibility = View.GONE
                viewLoading.setFailed(messageResult)
            }
        }

        override fun notifyItemChanged(dataPosition: Int) {
            adapter.notifyItemChanged(dataPosition + if (adapter.headerShown) 1 else 0)
            // The adapter calls this when an item's holder set its selection: the item was tapped.
            onListItemTapped(dataPosition)
        }

        override fun updateSelection(selected: Int, total: Int) {
            if (binding == null) return
            onSelectionUpdated(selected, total)
        }
    }

    /**
     * The list's adapter: the pages come from [performRequest] and [parseResponse], the views from
     * [createDataViewHolder]. [searchText] and [filters] are what the list was searched with.
     */
    inner class ListAdapter(view: PagingView, layoutManager: RecyclerView.LayoutManager) :
        PagingAdapter<Any, BaseResponse>(view, layoutManager, multiPage, basePageSize, header != null) {

        /** The items loaded so far. */
        val items: List<Any>
            @JvmName("itemList") get() = getItems()

        /** The search text of the list (the base adapter keeps it as its end text). */
        var searchText: String
            get() = endText
            set(value) {
                endText = value
            }

        /** The search filters of the list (the base adapter keeps them as its footer parameters). */
        var filters: Map<String, String>
            get() = footerParams
            set(value) {
                footerParams = value
            }

        /** Same as [filters]. */
        @JvmName("currentFilters")
        fun getFilters(): Map<String, String> = filters

        /** The items loaded so far. */
        fun dataItems(): List<Any> = getItems()

        /** Replaces every loaded item with [newItems]; see the base adapter's replaceItems. */
        fun replaceItems(newItems: List<Any>, fullRefresh: Boolean, isContentChanged: (Any, Any) -> Boolean) =
            replaceItems(0, size, newItems, fullRefresh, isContentChanged)

        /** Whether no item is loaded. */
        fun isDataEmpty(): Boolean = isEmpty

        /** The selected items. */
        fun selectedItems(): List<Any> = getSelectedItems()

        /** Redraws every item. */
        fun refresh() = notifyDataSetChanged()

        /** Redraws the item at [dataPosition]. */
        fun notifyDataItemChanged(dataPosition: Int) {
            notifyItemChanged(dataPosition + if (headerShown) 1 else 0)
        }

        /** Same as [notifyDataItemChanged]. */
        fun refreshItem(dataPosition: Int) = notifyDataItemChanged(dataPosition)

        /** Redraws the header row, when the list shows one. */
        fun refreshHeader() {
            if (headerShown) notifyItemChanged(0)
        }

        /** Reloads with [text] as the search text. */
        fun updateSearchText(text: String) {
            searchText = text
            this@ListFragment.reload()
        }

        /** Reloads with [filters]. */
        fun updateFilters(filters: Map<String, String>) {
            this.filters = filters
            this@ListFragment.reload()
        }

        /** Number of loaded items. */
        val dataSize: Int get() = size

        /** The selection state of each loaded item, by data position. */
        val extras: List<com.netease.buff.widget.adapter.paging.Extras> get() = getKeyList()

        /** Number of selected items. */
        val selectedCount: Int get() = countSelectedExtras()

        /** Number of selected items. */
        fun selectedCount(): Int = countSelectedExtras()

        /** Number of items that can be selected. */
        fun selectableCount(): Int = countSelected()

        /** Selected and selectable counts. */
        val selectionInfo: SelectionInfo get() = SelectionInfo(countSelectedExtras(), countSelected())

        /** Deselects every item. */
        fun clearSelection() = deselectAll()

        /** Sets the selection of each (data position, selected) pair; unselectable items are not selected. */
        fun select(positions: List<Pair<Int, Boolean>>) {
            val extras = getKeyList()
            var changed = false
            for ((position, selected) in positions) {
                if (position !in extras.indices || (selected && !isSelectable(position)) || extras[position].selected == selected) continue
                extras[position].selected = selected
                notifyDataItemChanged(position)
                changed = true
            }
            if (changed) updateFooter()
        }

        /** The page asked for last; its answer is the next one split. */
        private var requestedPage = 1

        override fun getBaseViewType(position: Int): Int = getAdapterItemViewType(getItems()[position], position)

        override fun isSelectable(position: Int): Boolean = isItemSelectable(getItems()[position])

        override fun createItemHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): RecyclerView.ViewHolder =
            createDataViewHolder(parent, holderContract, viewType)

        override fun createHeaderHolder(parent: ViewGroup, holderContract: SelectionPolicy): RecyclerView.ViewHolder =
            createHeaderViewHolder(parent, holderContract)

        /** The header is the fragment's own view, kept up to date by the fragment: nothing to bind. */
        override fun onBindHeader(holder: RecyclerView.ViewHolder, position: Int) = Unit

        override fun getKey(item: Any): String =
            (item as? UniqueIdProvider)?.uniqueId ?: "${item.javaClass.name}@${System.identityHashCode(item)}"

        override fun getEmptyText(): String = endedTextFiltered

        override fun getLoadingText(): String = endedTextUnfiltered

        override suspend fun fetchPage(startPage: Int, pageSize: Int, force: Boolean): ValidatedResult<BaseResponse> {
            requestedPage = startPage
            @Suppress("UNCHECKED_CAST")
            return performRequest(startPage, pageSize, force) as? ValidatedResult<BaseResponse>
                ?: MessageResult.NullResponse(getString(R.string.list_load_failed), null)
        }

        override fun splitResult(result: OkResult<BaseResponse>): Pair<PageInfo, List<Any>> =
            toPage(parseResponse(result), requestedPage)

        override fun transformResult(result: ValidatedResult<out BaseResponse>): Any = parseFooter(result) ?: Unit

        override fun onFooterBound(footerView: FooterView, footerData: Any) = populateFooter(footerView, footerData)
    }

    /** [selected] of the [total] selectable items. */
    class SelectionInfo(val selected: Int, val total: Int)

    /**
     * Reads the pair of [parseResponse] as the paging state of page [pageNum] and its items.
     * (PageInfo, items) is taken as is; (items, count) reads the count as the number of pages;
     * (items, more) ends the list unless more pages follow. Anything else is one last page.
     */
    internal fun toPage(pair: Pair<*, *>, pageNum: Int): Pair<PageInfo, List<Any>> {
        val first = pair.first
        val second = pair.second
        @Suppress("UNCHECKED_CAST")
        val items = ((first as? List<*>) ?: (second as? List<*>) ?: emptyList<Any>()).filterNotNull() as List<Any>
        val pageInfo = first as? PageInfo ?: second as? PageInfo
        return when {
            pageInfo != null -> pageInfo to items
            !multiPage -> PageInfo(items.size, pageNum, pageNum) to items
            second is Int -> PageInfo(items.size, pageNum, second) to items
            second is Boolean -> PageInfo(items.size, pageNum, if (second) pageNum + 1 else pageNum) to items
            else -> PageInfo(items.size, pageNum, if (items.isEmpty()) pageNum else pageNum + 1) to items
        }
    }

    /** A line under each list row, [listDividerWidth] high, inset by [listDividerMargin] when [listDividerMargins]. */
    private inner class DividerDecoration : RecyclerView.ItemDecoration() {
        private val paint = android.graphics.Paint().apply { color = listDividerColor }

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            val allowed = position != RecyclerView.NO_POSITION && allowDividerAtAdapterPosition(position)
            outRect.set(0, 0, 0, if (allowed) listDividerWidth else 0)
        }

        override fun onDraw(c: android.graphics.Canvas, parent: RecyclerView, state: RecyclerView.State) {
            val margin = if (listDividerMargins) listDividerMargin ?: 0 else 0
            for (i in 0 until parent.childCount) {
                val child = parent.getChildAt(i)
                val position = parent.getChildAdapterPosition(child)
                if (position == RecyclerView.NO_POSITION || !allowDividerAtAdapterPosition(position)) {
                    continue
                }
                val top = child.bottom.toFloat()
                c.drawRect((parent.paddingLeft + margin).toFloat(), top, (parent.width - parent.paddingRight - margin).toFloat(), top + listDividerWidth, paint)
            }
        }
    }
}
