package market.paintwear.rank

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.doOnPreDraw
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import appcontext.AppContextHolder
import com.netease.buff.databinding.ChoiceItemBinding
import com.netease.buff.databinding.FilterBarBinding
import com.netease.buff.databinding.FragmentBargainListBinding
import com.netease.buff.core.BaseFragment2
import com.netease.buff.core.router.GoodsDetailRouter
import com.netease.buff.market.model.GoodsDetailItem
import com.netease.buff.market.model.MarketGoods
import com.netease.buff.market.model.RankItem
import com.netease.buff.market.model.RankOrderType
import com.netease.buff.market.model.RankType
import com.netease.buff.market.network.response.PaintWearRankResponse
import decoration.InsetItemDecoration
import decoration.SpacingItemDecoration
import utils.clicks
import ext.configureDefaults
import extensions.gone
import extensions.invisible
import extensions.isDisplayed
import extensions.resolveColor
import ext.resolveColorDrawable
import extensions.show
import app.market.related.FragmentIdHolder
import com.netease.buff.databinding.AssetItemBinding
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import com.netease.buff.R
import com.netease.buff.core.network.OkResult
import com.netease.buff.core.network.ValidatedResult
import app.paging.PageInfo
import app.paging.PagingView as AdapterContract
import app.paging.GridSpanSizeLookup
import paging.HolderContract
import app.paging.PagingAdapter
import app.paging.TransferState
import app.ui2.PopupHelper
import rankgroup.RankItemGroup
import refresh.RefreshManager as AutoRefresher
import app.market.request.PaintWearRankRequest
import util.GridSpanCalculator
import com.netease.buff.widget.util.LazyWrapper
import ui.dialog.PageLoader
import app.market.item.AssetItemViewHolder
import app.market.item.RankItemViewHolder
import fragments.BackPressHandler
import delegates.viewLazy as with2

/**
 * Shows the paint-wear ranking of one goods item as a paged list of groups that fold and unfold
 * their child items. A header list holds the user's own rank entries, and a sticky row overlays
 * the top of the list. Sort and rank-type drop-downs feed the page request, and an auto-refresh
 * listener is registered while the view exists.
 */
class PaintWearRankFragment : BaseFragment2(), BackPressHandler, FragmentIdHolder {
    companion object {
        /**
         * Decodes the goods that putGoods stored under key "g". Null arguments throw
         * IllegalStateException and a missing key throws IllegalArgumentException. A decode that
         * returns null fails on the non-null assertion.
         */
        private fun parseGoods(args: Bundle?): MarketGoods {
            if (args == null) {
                throw IllegalStateException("args should not be empty")
            }
            return args.getByteArray("g")?.let { bytes -> MarketGoods.fromJsonBytes(bytes)!! } ?: throw IllegalArgumentException("mal-formatted goods data input")
        }

        /**
         * The bundle carries the goods under "g" and the tab fragment id written by
         * writeFragmentId. Both are read back lazily, so they must be in place before goods or
         * fragmentId is first touched.
         */
        fun newInstance(goods: MarketGoods, marketGoodsTabFragmentId: Long): PaintWearRankFragment {
            val f = PaintWearRankFragment()
            val args = Bundle()
            putGoods(args, goods)
            f.writeFragmentId(args, marketGoodsTabFragmentId)
            f.arguments = args
            return f
        }

        /**
         * Public so that a caller can put goods into its own bundle under the same key that
         * parseGoods reads.
         */
        fun putGoods(args: Bundle, goods: MarketGoods) {
            args.putByteArray("g", goods.toJsonBytes())
        }
    }

    /**
     * Decoded once, on first access, from the arguments bundle. It throws if the arguments are
     * absent or malformed.
     */
    private val goods: MarketGoods by lazy {
        parseGoods(arguments)
    }

    /**
     * Read back with readFragmentId, the counterpart of writeFragmentId in newInstance.
     */
    override val fragmentId: Long by lazy {
        readFragmentId(arguments)
    }

    /**
     * The user's own rank entries shown in the header. replaceRankItems refills this one list
     * object rather than swapping it, so StickyHeaderState always reads the current entries.
     */
    private val rankItems = arrayListOf<RankItem>()
    private val myRankAdapter by with2 { PaintWearRankHeaderAdapter(rankItems) }
    /**
     * Shared by every RankItemViewHolder and by the sticky header. It reports whether the rank
     * header should show and which type label to use.
     */
    private val stickyHeaderHolder by lazy { StickyHeaderState() }
    /**
     * Starts as the generic wear-rank text and becomes the text of the rank type last picked.
     * initRankTypeBox puts it back on the drop-down, so a rebuilt bar keeps showing the last
     * choice.
     */
    private var defaultTypeLabel: String = AppContextHolder.get().getString(R.string.market__wear_rank)

    /**
     * Computes the span count from GridSpanCalculator only on the first get.
     */
    val gridSpanBackEnd: LazyWrapper<Int> by with2 {
        LazyWrapper { calculateGridSpan() }
    }

    private val gridSpan: Int
        get() = gridSpanBackEnd.get()

    /**
     * Records each divider decoration that onInitAfterDrawn adds, so a later call can remove them
     * before adding a freshly measured one instead of stacking dividers.
     */
    private val dividerDecorations: MutableList<RecyclerView.ItemDecoration> = arrayListOf()
    private val spanSizeLookup: GridSpanSizeLookup by with2 {
        GridSpanSizeLookup(adapter, gridSpan, true, true)
    }
    /**
     * Vertical linear layout. updateStickyHeader needs a LinearLayoutManager to find the first
     * visible row, and rankCallback scrolls through it.
     */
    private val layoutManager: RecyclerView.LayoutManager by with2 {
        LinearLayoutManager(buffActivity, RecyclerView.VERTICAL, false)
    }


    /**
     * Drives the loading, refresh and empty views of the binding. It needs _binding, so it must be
     * first used after onCreateView.
     */
    private val pageLoader: PageLoader by with2 {
        val b = requireNotNull(_binding)
        object : PageLoader(b.loadingView, b.refreshView, b.emptyView) {
            override fun loadData() {
                val adapter = adapter
                // An empty adapter fetches from the start. With rows already loaded, only the
                // loading state is shown.
                if(adapter.isEmpty) {
                    adapter.reload()
                } else {
                    showLoading()
                }
            }

            override fun onRetry() {
                adapter.reload()
            }
        }
    }
    /**
     * toolbarRes serves as the adapter's loading text. adapterEmptyTextRes serves as its empty
     * text.
     */
    private val toolbarRes = R.string.market__market_goods_wear_rank
    private val adapterEmptyTextRes = R.string.market__wear_rank_empty
    /**
     * A bare RecyclerView used as the adapter's header view. RankListHolder pairs it with
     * myRankAdapter.
     */
    private val header: View by with2 {
        RecyclerView(requireContext()).apply {
            // The minimum height keeps the header at
            // least 1 pixel tall when it has no ranks.
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            background = resolveColorDrawable(R.color.white)
            minimumHeight = 1
        }
    }

    /**
     * Connects the paging adapter to pageLoader and to the fragment's coroutine scope.
     * Item-changed and selection notices are ignored here.
     */
    private val adapterContract: AdapterContract by with2 {
        object : PageLoader.PageLoaderDelegate(buffActivity, pageLoader) {
            override val scope: CoroutineScope
                get() = coroutineScope

            override fun notifyItemChanged(dataPosition: Int) {}

            override fun updateSelection(selected: Int, total: Int) {}
        }
    }
    private val adapter: RankPagingAdapter by with2 {
        RankPagingAdapter(adapterContract, layoutManager)
    }

    /**
     * Becomes true only in initRankTypeBox, once the goods has rank types, and nothing sets it
     * back. StickyHeaderState reads it.
     */
    private var hasRankFilter = false
    /**
     * Sent as the rank type with every page request and with the detail transfer filters. It stays
     * 0 until a type is picked.
     */
    private var selectedRankType = 0
    /**
     * Null when the goods has no order types. In that case fetchPage sends a null order value and
     * no order_type filter is added.
     */
    private var selectedOrder: RankOrderType? = null

    /**
     * Wraps the overlay row built in setupStickyHeader, so it needs that binding to exist. Expand
     * taps on the overlay go through rankCallback, just like taps on list rows.
     */
    private val stickyHeaderViewHolder: StickyHeaderViewHolder by with2 {
        StickyHeaderViewHolder(requireStickyHeaderBinding, stickyHeaderHolder) { itemPosition, subItemPosition -> rankCallback.invoke(itemPosition, subItemPosition) }
    }

    // Toggles the folded state of a group and shows or hides its children.
    private val rankCallback: (itemPosition: Int, subItemPosition: Int) -> Unit by lazy {
        { itemPosition, subItemPosition ->

            val items = adapter.items

            // A null folded flag counts as folded, so the first tap on such a group unfolds it.
            // nowFolded holds the new state: true means the group is now folded.
            val nowFolded = !(items[itemPosition].rankItem.assetInfo.folded ?: true)
            // The group is rebuilt through nested copies and written back into the adapter's live
            // list. This happens before the notify calls, so getDataCount and resolvePosition
            // already see the new fold state when the rows change.
            items[itemPosition] = items[itemPosition].copy(items[itemPosition].rankItem.copy(items[itemPosition].rankItem.assetInfo.copy(folded = nowFolded)))

            // Example: a group with 3 children whose row is at 5. Folding removes rows 6 to 8, and
            // unfolding inserts them again.
            if(nowFolded) {
                adapter.notifyItemRangeRemoved(subItemPosition + 1, items[itemPosition].children.size)
            } else {
                adapter.notifyItemRangeInserted(subItemPosition + 1, items[itemPosition].children.size)
            }

            // Rebinds the group row itself so it shows its new fold state.
            adapter.notifyItemChanged(subItemPosition)
            // Keeps the tapped group row in view after its children appear or disappear.
            layoutManager.scrollToPosition(subItemPosition)
            // Brings the overlay in line with the new rows at once, rather than waiting for the
            // next scroll.
            updateStickyHeader(recyclerView)
        }
    }

    /**
     * Negated when passed to SpacingItemDecoration, so the decoration's check is true only at
     * adapter position 1.
     */
    private fun allowDividerAtAdapterPosition(position: Int): Boolean = (position != 1)

    /**
     * Uses the larger of the two navigation heights. These are measured heights, which is why the
     * divider decoration is built inside a pre-draw callback.
     */
    private val bottomMargin: Int
        get() = max(binding.navigationBarView.height, binding.navigationBar.root.height)

    private fun calculateGridSpan(): Int = GridSpanCalculator.calculate(buffActivity)

    /**
     * titleRes sets the toolbar title in prepareViewStateBeforeInit. emptyTextRes is set on
     * emptyView in onLazyInit.
     */
    private val titleRes: Int = R.string.market__market_goods

    private val emptyTextRes: Int = R.string.market__market_goods_wear_rank_empty_text

    /**
     * Builds the list spacing: bottomMargin below the content and a one-pixel divider in
     * divider_1. It is rebuilt on each call, so it reflects the current navigation heights.
     */
    private fun generateListWithDividerDecoration(): RecyclerView.ItemDecoration {
        return SpacingItemDecoration(
            resources,
            false,
            bottomMargin,
            0,
            resolveColor(R.color.divider_1),
            0,
            0,
            resources.getDimensionPixelSize(R.dimen.px1),
            { position -> !allowDividerAtAdapterPosition(position) }
        )
    }

    /**
     * Set in onViewCreated and cleared in onDestroyView. Both box initialisers return early while
     * it is null.
     */
    private var filterBarBinding: FilterBarBinding? = null

    /**
     * Runs on lazy init, and again from reload when clearSearch is set and the bar is visible.
     */
    private fun initSearchBar() {
        initSortBox()
        initRankTypeBox()
    }

    private fun initSortBox() {
        val orderType = goods.goodsInfo.rankOrderTypes
        // Reset to the first order type before the binding check, so the order resets even when no
        // bar exists.
        selectedOrder = orderType?.first()

        val filterBarBinding = filterBarBinding ?: return
        val sortBox = filterBarBinding.filterBarDropDown1
        // onViewCreated hid this box. It is shown again only when the goods has order types.
        if (orderType != null) {
            sortBox.show()
            sortBox.text = orderType.first().text
            // The popup lists the order types and paints the current one white, the rest in the
            // click background colour.
            sortBox.clicks {
                PopupHelper.showPopup<RankOrderType>(
                    requireContext(),
                    items = orderType,
                    bindItemView = { view, sortOrder, window ->
                        val choiceItemBinding = ChoiceItemBinding.bind(view)
                        choiceItemBinding.choiceText.text = sortOrder.text
                        choiceItemBinding.choiceText.setBackgroundColor(if (sortOrder == selectedOrder) resolveColor(R.color.white) else resolveColor(R.color.click_view_bg))


                        view.clicks {

                            filterBarBinding.filterBarDropDown1.text = sortOrder.text
                            // The state changes before reload, so the next fetchPage already sends
                            // the new order.
                            selectedOrder = sortOrder

                            reload()
                            window.dismiss()
                        }
                    },
                    anchor = filterBarBinding.filterBarDropDown1,
                    gravity = Gravity.START or Gravity.BOTTOM,
                    anchorGravity = Gravity.START or Gravity.TOP,
                    xOff = 0,
                    yOff = 0,
                    dimBackground = true,
                    dimAmount = 0.4F,
                    elevation = 0.0F
                )
            }
        } else {
            sortBox.gone()
        }
    }

    private fun initRankTypeBox() {
        val filterBarBinding = filterBarBinding ?: return
        // Only the items of the first rank-type group are offered. A null or empty list hides the
        // box and leaves hasRankFilter false.
        val rankTypes = goods.rankTypes
        if (rankTypes.isNullOrEmpty()) {
            filterBarBinding.filterBarDropDown2.gone()
            return
        }

        hasRankFilter = true
        val orderType = rankTypes[0].items
        val box = filterBarBinding.filterBarDropDown2
        box.show()
        box.text = defaultTypeLabel
        box.clicks {
            PopupHelper.showPopup<RankType.RankTypeItem>(
                requireContext(),
                items = orderType,
                bindItemView = { view, item, window ->
                    val choiceItemBinding = ChoiceItemBinding.bind(view)
                    choiceItemBinding.choiceText.text = item.text
                    choiceItemBinding.choiceText.setBackgroundColor(if (item.value.toInt() == selectedRankType) resolveColor(R.color.white) else resolveColor(R.color.click_view_bg))

                    view.clicks {

                        filterBarBinding.filterBarDropDown2.text = item.text
                        // The type and its label are stored before reload, so the request and the
                        // sticky header both use the new choice.
                        selectedRankType = item.value.toInt()
                        defaultTypeLabel = item.text
                        reload()
                        window.dismiss()
                    }
                },
                anchor = filterBarBinding.filterBarDropDown2,
                gravity = Gravity.START or Gravity.BOTTOM,
                anchorGravity = Gravity.START or Gravity.TOP,
                xOff = 0,
                yOff = 0,
                dimBackground = true,
                dimAmount = 0.4F,
                elevation = 0.0F
            )
        }
    }

    /**
     * Set in onCreateView and cleared in onDestroyView. binding throws outside that span.
     */
    private var _binding: FragmentBargainListBinding? = null
    private val binding get() = _binding!!

    /**
     * The overlay row. requireStickyHeaderBinding throws before setupStickyHeader has run or after
     * onDestroyView.
     */
    private var stickyHeaderBinding: AssetItemBinding? = null
    private val requireStickyHeaderBinding get() = stickyHeaderBinding!!

    /**
     * Inflates an asset row as the overlay, hidden until updateStickyHeader binds it, and adds it
     * to contentLayout.
     */
    private fun setupStickyHeader() {
        stickyHeaderBinding = AssetItemBinding.inflate(layoutInflater, null, false).also {
            it.root.gone()
        }
        binding.contentLayout.addView(requireStickyHeaderBinding.root, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // Cloning the layout's current constraints first means applyTo adds the overlay's links to
        // the parent and to refreshView without dropping those of the other children.
        ConstraintSet().also {
            it.clone(binding.contentLayout)
            it.connect(requireStickyHeaderBinding.root.id, 6, ConstraintSet.PARENT_ID, 6)
            it.connect(requireStickyHeaderBinding.root.id, 7, ConstraintSet.PARENT_ID, 7)
            it.connect(requireStickyHeaderBinding.root.id, 3, binding.refreshView.id, 3)
            it.applyTo(binding.contentLayout)
        }
    }


    /**
     * Never consumes the back press.
     */
    override fun onBackPressed(): Boolean = false

    /**
     * The navigation heights may change with the configuration, so the divider decoration is
     * rebuilt after the next pre-draw.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        reinitialize()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentBargainListBinding.inflate(inflater, container, false)
        return binding.root
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onCurrencyUpdated() {
        // Rebinds every row so the prices reflect the new currency.
        adapter.notifyDataSetChanged()
    }


    /**
     * Drops all three bindings and unregisters the auto-refresh listener that onLazyInit
     * registered.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        filterBarBinding = null
        stickyHeaderBinding = null
        AutoRefresher.unregister(reloadTimer)
    }

    /**
     * Runs from a pre-draw callback, so it first checks that the view still exists. It then swaps
     * the recorded divider decorations for one built with the current bottomMargin.
     */
    fun onInitAfterDrawn() {
        if (_binding == null) return

        for (itemDecoration in dividerDecorations) {
            recyclerView.removeItemDecoration(itemDecoration)
        }

        val newItemDecoration = generateListWithDividerDecoration()
        recyclerView.addItemDecoration(newItemDecoration)
        dividerDecorations.add(newItemDecoration)
    }

    override fun onLazyInit() {

        if (_binding == null) return

        // The adapter, layout, listeners and decorations are attached only the first time, so a
        // repeated lazy init does not stack them.
        if (recyclerView.adapter == null) {
            recyclerView.setAdapter(adapter)
            recyclerView.layoutManager = layoutManager
            recyclerView.configureDefaults()
            (layoutManager as? GridLayoutManager)?.setSpanSizeLookup(spanSizeLookup)
            // The divider depends on measured navigation heights, so it is built only once the
            // navigation bar is about to draw.
            binding.navigationBarView.doOnPreDraw { onInitAfterDrawn() }

            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Scroll events before the base class reports initialized are not passed to
                    // the adapter.
                    if (!initialized) return
                    adapter.onScrolled()
                }
            })
            recyclerView.addItemDecoration(InsetItemDecoration.create(buffActivity))
        }
        // Loading starts first. Then the bar is built, the empty text is set, and the page is
        // registered for auto refresh.
        pageLoader.startLoading()

        initSearchBar()

        binding.emptyView.setText(getString(emptyTextRes))

        AutoRefresher.register(reloadTimer, AutoRefresher.Page.MARKET_GOODS_SELLING)
    }

    override fun onLoggedIn() {
        super.onLoggedIn()

        // Deferred until the fragment is shown. It then resets the filter boxes and forces a new
        // fetch.
        runOnShown { reload(true, true) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        prepareViewStateBeforeInit()

        // The bar is inflated into the emptied searchBarContainer and attached at once.
        val filterBinding = FilterBarBinding.inflate(layoutInflater, binding.searchBarContainer.also {
            it.removeAllViews()
            it.elevation = 1F

        }, true)
        val searchDescriptionView = filterBinding.filterBarSideFilter
        // Both views are hidden here. initSortBox shows the sort box again when there are order
        // types.
        searchDescriptionView.gone()

        val searchTextView = filterBinding.filterBarDropDown1
        searchTextView.gone()
        filterBarBinding = filterBinding
        setupStickyHeader()
        // Every scroll updates the overlay. This listener is added before the one in onLazyInit.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                updateStickyHeader(recyclerView)
            }
        })

    }

    /**
     * Puts the view into its pre-load state. navigationBarView is made invisible rather than gone,
     * so it keeps its layout space and bottomMargin can read a height.
     */
    private fun prepareViewStateBeforeInit() {
        val toolbarView = binding.toolbar.root
        val emptyView = binding.emptyView
        emptyView.gone()
        (binding.list.adapter as? PagingAdapter<*, *>)?.clear()
        toolbarView.gone()
        binding.navigationBarView.invisible()
        binding.navigationBar.root.gone()
        toolbarView.setTitle(getString(titleRes))
    }

    /**
     * Does nothing before the view exists or before initialization. Otherwise the divider is
     * rebuilt after the next pre-draw.
     */
    fun reinitialize() {
        if (_binding == null) return
        if (initialized) {
            binding.navigationBarView.doOnPreDraw { onInitAfterDrawn() }
        }
    }

    private fun reload(clearSearch: Boolean = false, force: Boolean = false) {
        // Swaps the list for the loading view and drops every loaded group before fetching again.
        binding.emptyView.gone()
        binding.refreshView.invisible()
        binding.loadingView.showLoading()
        (binding.list.layoutManager as? StaggeredGridLayoutManager)?.onDetachedFromWindow(binding.list, null)

        adapter.clear()
        // When the search bar is visible, initSearchBar first resets the order and type boxes.
        // The list is then fetched again, forced if requested.
        if (clearSearch && binding.searchBarContainer.isDisplayed()) {
            initSearchBar()
        }
        adapter.reload(force)
    }

    /**
     * Registered in onLazyInit and unregistered in onDestroyView.
     */
    private val reloadTimer = object : AutoRefresher.Listener() {
        override fun onRefresh() {
            if (shown) return
            reload()
        }
    }

    /**
     * Ignores order: old A,B and new B,A count as unchanged. Each new entry is checked with
     * contains, so old A,B and new A,A also count as unchanged, while different sizes always count
     * as changed.
     */
    private fun isRankListChanged(newList: List<RankItem>, oldList: List<RankItem>): Boolean {
        if (newList.isEmpty() && oldList.isEmpty()) {
            return false
        }
        if (newList.size != oldList.size) {
            return true
        } else {
            for (i in newList) {
                if (!oldList.contains(i)) {
                    return true
                }
            }
            return false
        }
    }

    /**
     * An inner class, so fetchPage reads the fragment's goods and current filters.
     */
    private inner class RankPagingAdapter(contract: AdapterContract, layoutManager: RecyclerView.LayoutManager) : PagingAdapter<RankItemGroup, PaintWearRankResponse>(contract, layoutManager, true, 24, true, false) {

        /**
         * The request always asks for 24 items, the same count given to the constructor, whatever
         * pageSize is passed.
         */
        override suspend fun fetchPage(startPage: Int, pageSize: Int, force: Boolean): ValidatedResult<PaintWearRankResponse> =
            PaintWearRankRequest(startPage, 24, goods.game, goods.id, selectedRankType, selectedOrder?.value)
                .fetch()

        /** The live list of loaded groups; rankCallback replaces a group in place when it folds. */
        @get:JvmName("groupItems")
        val items: MutableList<RankItemGroup> get() = getItems() as MutableList<RankItemGroup>

        override fun getEmptyText(): String = getString(adapterEmptyTextRes)

        override fun getLoadingText(): String = getString(toolbarRes)

        /**
         * View type 0 is a group row that shares stickyHeaderHolder, and 1 is a child row. Both
         * use the asset item layout. Any other type throws.
         */
        override fun createItemHolder(parent: ViewGroup, holderContract: HolderContract, itemType: Int): RecyclerView.ViewHolder {
            val view = AssetItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return when(itemType) {
                0 -> RankItemViewHolder(view, stickyHeaderHolder)
                1 -> AssetItemViewHolder(view)
                else -> throw IllegalArgumentException("$itemType is not in 0 and 1")
            }
        }

        /**
         * Wraps the single header RecyclerView with its own vertical layout manager and
         * myRankAdapter.
         */
        override fun createHeaderHolder(parent: ViewGroup, holderContract: HolderContract): RecyclerView.ViewHolder {
            return RankListHolder(myRankAdapter, LinearLayoutManager(parent.context, RecyclerView.VERTICAL, false), header as RecyclerView)
        }

        /** The header shows the user's own ranks through its own adapter: nothing to bind here. */
        override fun onBindHeader(holder: RecyclerView.ViewHolder, position: Int) {}

        override fun onBindItem(viewHolder: RecyclerView.ViewHolder, position: Int) {
            // Maps the flat position to either a group row or a child row. In the group callback,
            // the second value indexes the group in items, because rankCallback reads items at
            // that index.
            RankItemGroup.resolvePosition(items, position, { item, subIndex ->
                (viewHolder as RankItemViewHolder).apply {
                    bindRankItem(item, subIndex)
                    // A group with grouped items toggles its fold when tapped. Any other group
                    // opens its asset's detail page.
                    if (item.groupItems?.isNotEmpty() == true) {
                        setExpandClickListener { rankCallback.invoke(subIndex, it) }
                    } else {
                        bindClickListener {
                            GoodsDetailRouter.open(buffActivity, item.assetInfo.assetId, routerProvider, gameId = goods.game)
                        }
                    }
                }
            }, { _, _, childItem, _ ->
                (viewHolder as AssetItemViewHolder).apply {
                    bindItem(childItem)
                    // A child row opens the detail page of that child's asset.
                    bindClickListener {
                        GoodsDetailRouter.open(buffActivity, childItem.assetInfo.assetId, routerProvider, gameId = goods.game)
                    }
                }
            })

        }

        override fun splitResult(result: OkResult<PaintWearRankResponse>): Pair<PageInfo, List<RankItemGroup>> {
            // The user's own ranks are rebuilt from rankInfo on every page. When the response has
            // no rankItems, the header list is always replaced.
            val rawItems = result.data.rankItems
            val rankRawItems = RankItem.buildList(
                result.data.rankInfo.ranks,
                result.data.rankInfo.goodsInfos,
                result.data.rankInfo.userInfos
            )

            if (rawItems.isEmpty()) {
                replaceRankItems(rankRawItems)
            } else {
                // Otherwise the header is replaced only when the ranks differ from those held, so
                // later pages with the same ranks leave the header adapter alone.
                if(isRankListChanged(rankRawItems, this@PaintWearRankFragment.rankItems)) {
                    replaceRankItems(rankRawItems)
                }
            }
            // The groups come folded unless the server explicitly unfolded them.
            return result.data.pageInfo to result.data.groups
        }

        // Each group counts once, plus its children while it is unfolded.
        override fun getDataCount(): Int =
            items.sumOf { 1 + (if (it.rankItem.assetInfo.folded ?: true) 0 else it.children.size) }

        /**
         * Returns 0 for a group row and 1 for a child row, and stays 0 if neither callback runs.
         * The positions range over getDataCount: a folded group with 3 children plus an unfolded
         * group with 2 children count as 4 rows.
         */
        override fun getBaseViewType(position: Int): Int {
            var result = 0
            RankItemGroup.resolvePosition(items, position, { _, _ ->
                result = 0
            }, { _, _, _, _ -> result = 1 })
            return result
        }

        /**
         * Each group is keyed by its getUniqueId.
         */
        override fun getKey(item: RankItemGroup): String = item.getUniqueId()

        override var scrollDelayMs = 600L
    }

    /**
     * Clears and refills the same list object, then hands it to the header adapter.
     */
    private fun replaceRankItems(items: List<RankItem>) {
        rankItems.clear()
        rankItems.addAll(items)
        myRankAdapter.setData(rankItems)
    }

    /**
     * Valid only while the binding exists.
     */
    val recyclerView: RecyclerView get() = binding.list

    /**
     * The overlay is hidden unless the layout is linear.
     */
    fun updateStickyHeader(recyclerView: RecyclerView) {
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
        if (layoutManager == null) {
            requireStickyHeaderBinding.root.gone()
            return
        }
        // Subtracts 1 when the adapter shows its header, so the index counts data rows. With the
        // header shown, first visible position 0 gives -1 and hides the overlay, while position 3
        // gives data row 2.
        val firstVisibleIndex = layoutManager.findFirstVisibleItemPosition() - if (adapter.headerShown) 1 else 0
        if (firstVisibleIndex < 0) {
            requireStickyHeaderBinding.root.gone()
            return
        }
        stickyHeaderViewHolder.bind(adapter.items, firstVisibleIndex, layoutManager)
    }

    /**
     * shouldShowHeader is false only when a rank filter exists and the user has no rank entries.
     * getType returns the label of the current rank type.
     */
    inner class StickyHeaderState: RankItemViewHolder.RankContract {
        override fun shouldShowHeader(): Boolean {
            return !hasRankFilter || rankItems.isNotEmpty()
        }

        override fun getType(): String {
            return defaultTypeLabel
        }
    }

    /**
     * Tells the detail router that it was opened from the wear-rank page, and hands over the
     * adapter's paging state so the detail view can page on with the same query.
     */
    private val routerProvider = object : GoodsDetailRouter.TransferContract {
        override val page: GoodsDetailRouter.GoodsPage
            get() = GoodsDetailRouter.GoodsPage.WEAR_RANK

        override val transferState: TransferState<GoodsDetailItem>
            get() {
                // The detail pager pages through the ranked items, each group spread into its
                // items as the ranking request returns them.
                val source = this@PaintWearRankFragment.adapter.saveState()
                return TransferState(
                    extras = source.extras,
                    existingItems = source.existingItems,
                    page = source.page,
                    listEnded = source.listEnded,
                    pageInfo = source.pageInfo,
                    searchText = source.searchText,
                    searchFilters = this@PaintWearRankFragment.adapter.footerParams.toMutableMap().also {
                        it["game"] = goods.game
                        it["goods_id"] = goods.id
                        it["rank_type"] = "$selectedRankType"
                        selectedOrder?.also { order -> it["order_type"] = order.value }
                    },
                    items = GoodsDetailRouter.convertWearRank(source.items.map { group ->
                        group.rankItem.copy(fold = group.rankItem.assetInfo.folded)
                    })
                )
            }
    }
}

/** The rows of this page: each ranked item with the identical items folded under it (folded unless the server unfolded it). */
private val PaintWearRankResponse.groups: List<RankItemGroup>
    get() = page.items.map { RankItemGroup(it.copy(assetInfo = it.assetInfo.copy(folded = it.fold != false))) }
