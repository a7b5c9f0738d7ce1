/*
 * Shows the on-sale listings for one market goods item. It holds a list-mode child and, when card
 * mode is enabled, a grid-mode child, each in its own container, with only one visible at a time.
 * The companion writes the goods, page and selling arguments into the bundle, and they are read
 * back lazily. onLazyInit picks the display mode, then builds the filter bar and starts the
 * announcement. Filter bar searches go through dispatchFilters to both children, and a mode switch
 * copies search state into the child being shown. A listener registered in onLazyInit and removed
 * in onDestroyView refreshes the bar when filters change elsewhere in the same session.
 */
package com.netease.buff.market_goods.ui.goodsSelling

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.netease.buff.announcement.model.AnnouncementScenes
import com.netease.buff.core.BaseFragment
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.router.MarketGoodsRouter
import com.netease.buff.market.activity.market.util.MarketFilterItem
import com.netease.buff.market.model.MarketGoods
import com.netease.buff.market.search.MarketFilterBarView
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.market.search.model.FadeRange
import com.netease.buff.market_goods.ui.marketGoods.MarketGoodsActivity
import com.squareup.moshi.JsonClass
import com.netease.buff.R as CoreR
import com.netease.buff.databinding.AnnouncementBinding
import delegates.fragmentLazy
import delegates.fragmentLazyNullable
import display.SellingDisplayMode
import search.SearchCallback
import app.market.filterconfig.PaintWearRange
import app.market.filter.MarketFilterManager as FilterManager
import app.market.filter.MarketFilterManager as FilterSyncCenter
import app.market.filter.MarketPage as MarketFilterPage
import com.netease.buff.databinding.MarketSingleGoodsSellingContainerBinding
import com.netease.buff.R
import ui.dialog.FormEncoder as JsonIO
import kotlinx.coroutines.flow.launchIn
import notice.AnnouncementHelper
import notice.AnnouncementPosition
import permission.UserPermission
import selling.LocalSellingType
import app.market.related.FragmentIdHolder as MarketGoodsTabChild
import util.clicked
import util.dpToPx
import extensions.exhaustive
import extensions.getColorCompat
import extensions.getDrawableCompat
import extensions.hide
import extensions.setCompoundDrawablesSized
import extensions.setPaddings
import extensions.show
import java.io.Serializable

class MarketSingleGoodsSellingContainerFragment : BaseFragment(), MarketGoodsTabChild {
    /**
     * 当前在售列表的呈现形式, 如阅览, 网格等.
     * */
    private var displayMode = SellingDisplayMode.SELLING_LIST

    /**
     * Both arguments are JSON strings written by putArgs. The parsed result is forced non-null, so
     * an absent or unparsable value throws on first access rather than at creation.
     */
    private val pageArg: MarketGoodsRouter.MarketGoodsActivityArg by fragmentLazy { readPageArg() }
    private val singleGoodsSellingArg: SingleGoodsSellingArg by fragmentLazy { readSingleGoodsSellingArg() }
    /**
     * The goods travel as a byte array. Both `!!` make a missing key or failed parse throw on
     * first access, and nearly every method here reaches this property.
     */
    private val goods: MarketGoods by lazy { MarketGoods.fromJsonBytes(requireArguments().getByteArray(ARG_GOODS)!!)!! }

    /**
     * Read from the same bundle that newInstance wrote with writeFragmentId.
     */
    override val fragmentId: Long by lazy { readFragmentId(arguments) }

    private val useFilterManager = true
    /**
     * Looking up by tag first lets a restored child be reused after recreation instead of adding a
     * duplicate. The tags match the ones used in onViewCreated.
     */
    private val listFragment: MarketSingleGoodsSellingFragment by fragmentLazy { readListFragment() }
    private val gridFragment: MarketSingleGoodsSellingFragment by fragmentLazy { readGridFragment() }

    /**
     * Set in onCreateView. Methods that need views return early while it is null.
     */
    private var headerBinding: MarketSingleGoodsSellingContainerBinding? = null
    /**
     * Created on first access. It stays null when the header is not yet inflated or the layout has
     * no announcement container.
     */
    val announcementBinding: AnnouncementBinding? by fragmentLazyNullable { createAnnouncementBinding() }

    private var filterManager: FilterManager? = null
    /**
     * Exhaustive over both selling types. The value tags the filter bar with its page and lets
     * SettledFilterListener skip events coming from this page.
     */
    private val pageMarketPage: MarketFilterPage by lazy {
        when (singleGoodsSellingArg.sellingType) {
            LocalSellingType.SELL -> MarketFilterPage.MARKET_SINGLE_SELLING
            LocalSellingType.AUCTION -> MarketFilterPage.MARKET_SINGLE_URGENT_SELLING
        }
    }

    /**
     * Held lazily as one instance, so the object unregistered in onDestroyView is the one
     * registered in onLazyInit.
     */
    private val filterListener: SettledFilterListener by lazy {
        SettledFilterListener()
    }

    private val goodsFilterDelegate by lazy {
        GoodsFilterDelegate()
    }

    /**
     * 创建公告栏视图.
     * */
    private fun createAnnouncementBinding(): AnnouncementBinding? {
        val headerBinding = this@MarketSingleGoodsSellingContainerFragment.headerBinding ?: return null
        val headerContainer = headerBinding.announcementContainer ?: return null
        // Attached to the container on inflation, so the returned binding is only needed for
        // styling and for bindAnnouncement.
        val b = AnnouncementBinding.inflate(layoutInflater, headerContainer, true)
        b.root.setBackgroundColor(getColorCompat(R.color.announcement_background))
        b.icon.setImageResource(R.drawable.ic_announcement_notice)
        b.arrow.setImageResource(R.drawable.ic_announcement_arrow)
        // Adds a 10 dp bottom padding, converted to pixels for the current density.
        b.root.setPaddings(bottom = resources.dpToPx(10))
        return b
    }

    private fun readListFragment(): MarketSingleGoodsSellingFragment {
        return childFragmentManager.findFragmentByTag(TAB_LIST_FRAGMENT) as? MarketSingleGoodsSellingFragment
            ?: MarketSingleGoodsSellingFragment.newInstance(goods, SellingDisplayMode.SELLING_LIST.value, singleGoodsSellingArg.sellingType)
    }

    private fun readGridFragment(): MarketSingleGoodsSellingFragment {
        return childFragmentManager.findFragmentByTag(TAB_GRID_FRAGMENT) as? MarketSingleGoodsSellingFragment
            ?: MarketSingleGoodsSellingFragment.newInstance(goods, SellingDisplayMode.SELLING_GRID.value, singleGoodsSellingArg.sellingType)
    }

    private fun readPageArg(): MarketGoodsRouter.MarketGoodsActivityArg {
        val json = arguments?.getString(ARG_PAGE) ?: ""
        return JsonIO.converter.fromJson(json, MarketGoodsRouter.MarketGoodsActivityArg::class.java, false, false)!!
    }

    private fun readSingleGoodsSellingArg(): SingleGoodsSellingArg {
        val json = arguments?.getString(ARG_SELLING) ?: ""
        return JsonIO.converter.fromJson(json, SingleGoodsSellingArg::class.java, false, false)!!
    }

    // 根据商品的磨损区间生成磨损筛选配置, 数据不完整时返回 null.
    private fun buildRangeConfig(goods: MarketGoods): PaintWearRange.Config? {
        // Example: choices [[0.0, 0.07], [0.07, 0.15]] and range [0.0, 1.0] give Config(0.0, 1.0)
        // with two items. One choice with three values, or a range with one value, gives null.
        val ranges = goods.paintWearChoices
        val range = goods.paintWearRange
        if (ranges.isNullOrEmpty() || range.isNullOrEmpty() || range.size != 2 || ranges.any { it.size != 2 }) {
            return null
        }
        return PaintWearRange.Config(range[0], range[1], ranges.map { PaintWearRange.RangeItem(it) })
    }

    fun loadAnnouncement() {
        // Announcements are observed per goods id at the resident sell-order position, and the
        // selector keeps only sellOrderAnnouncement from each scene set.
        val scenesFlow = AnnouncementHelper.observeScenes(goods.id, AnnouncementPosition.SELL_ORDER_RESIDENT)
        val announcementFlow = AnnouncementHelper.bindAnnouncement(
            buffActivity, null, announcementBinding, { scenes: AnnouncementScenes? -> scenes?.sellOrderAnnouncement },
            this::class.java.name, scenesFlow,
            getColorCompat(CoreR.color.announcement_text), getColorCompat(CoreR.color.announcement_highlight)
        )
        // Collection runs in lifecycleScope and ends when the fragment is destroyed. Each call
        // starts another collection.
        announcementFlow.launchIn(lifecycleScope)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Not attached to the parent; the fragment manager adds the returned root itself.
        headerBinding = MarketSingleGoodsSellingContainerBinding.inflate(inflater, container, false)
        return headerBinding?.root
    }

    override fun onLazyInit() {
        // Nothing is set up if the view was never inflated.
        val binding = headerBinding ?: return
        if (useFilterManager) {
            FilterSyncCenter.register(filterListener)
        }
        if (isGoodsCardModeEnabled()) {
            // The stored preference is matched against the enum's values. A stored grid value
            // shows the grid container, while an unknown or absent value falls back to the list.
            val cachedArg = PersistentConfig.sellingListDisplayModePrefer
            displayMode = if (cachedArg != null) {
                SellingDisplayMode.values().firstOrNull { it.value == cachedArg }
                    ?: SellingDisplayMode.SELLING_LIST
            } else {
                SellingDisplayMode.SELLING_LIST
            }
            if (displayMode == SellingDisplayMode.SELLING_LIST) {
                binding.listContainer.show()
                binding.gridContainer.hide()
            } else {
                binding.listContainer.hide()
                binding.gridContainer.show()
            }
            // Both children are initialised so the hidden one is ready when the user switches.
            // Without card mode the grid child is never added, so only the list is touched.
            listFragment.onLazyInit()
            gridFragment.onLazyInit()
        } else {
            displayMode = SellingDisplayMode.SELLING_LIST
            listFragment.onLazyInit()
        }
        setupFilterBar(binding, goods)
        loadAnnouncement()
    }

    // 初始化顶部筛选栏
    fun setupFilterBar(binding: MarketSingleGoodsSellingContainerBinding, goods: MarketGoods) {
        val filterBar = binding.searchBarContainer
        filterBar.show()
        // A manager is only available when the host is a MarketGoodsActivity; any other host
        // leaves filterManager null.
        filterManager = if (useFilterManager) (buffActivity as? MarketGoodsActivity)?.filterManager else null
        val rangeConfig = buildRangeConfig(goods)
        // Side filter categories come from the goods. Patch and sticker/charm groups are added
        // only when the goods' feature flags allow them.
        val filterOptions = MarketFilterBarView.createSideFilters(
            goods.game, goods.assetTags,
            paintSeedFilters = goods.paintSeedFilters,
            patchFilters = if (goods.features.showPatchFilter) FilterHelper.getPatchFilter(goods.game) else null,
            stickerFilters = if (goods.features.showStickerFilter) FilterHelper.getStickerCharmFilter(goods.game, true) else null,
            paintWearChoices = goods.paintWearChoices?.map { PaintWearRange.RangeItem(it) }?.toMutableList(),
            paintWearRange = goods.paintWearRange,
            showNameTag = goods.canSearchByNameTag,
            showESports = goods.features.showESports,
            fadeConfig = FadeRange.Config.fromGoods(goods),
            showPayMethods = true,
            supportCharm = goods.supportCharm,
        )
        binding.searchBar.bindFilters(
            goods.game, useFilterManager, filterManager,
            if (useFilterManager) (filterManager?.filters ?: emptyMap()) else (pageArg.marketFilter ?: emptyMap()),
            goodsFilterDelegate,
            sortOrders = when (singleGoodsSellingArg.sellingType) {
                LocalSellingType.SELL -> goods.sortFilter
                LocalSellingType.AUCTION -> goods.auctionSortFilter
            },
            showOrderMode = PersistentConfig.appDataConfig.marketGoodsDeliveryModeFilteringGames.contains(goods.game),
            paintWearConfig = rangeConfig,
            fadeConfig = FadeRange.Config.fromGoods(goods),
            filterConfigs = filterOptions.filterCategoryWrappers,
            page = pageMarketPage,
            styleAssetTags = goods.assetTags,
            paintSeedFilterGroups = goods.paintSeedFilters,
        )
        // Auctions never get the display mode switch, so iconRight keeps the state the layout
        // gives it.
        if (singleGoodsSellingArg.sellingType == LocalSellingType.AUCTION) {
            // do nothing
        } else {
            setupDisplayModeSwitch(goods.game, binding.searchBar, UserPermission.canUseGoodsCardMode(), isGoodsCardModeEnabled(), displayMode)
        }
    }

    override fun onLoggedIn() {
        super.onLoggedIn()
        // The grid child is only in use in card mode, so outside it only the list child is
        // notified.
        if (isGoodsCardModeEnabled()) {
            listFragment.onLoggedIn()
            gridFragment.onLoggedIn()
        } else {
            listFragment.onLoggedIn()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Children are added under their tags so readListFragment and readGridFragment find them
        // again after recreation. The grid is only added in card mode.
        childFragmentManager.beginTransaction().apply {
            replace(R.id.listContainer, listFragment, TAB_LIST_FRAGMENT)
            if (isGoodsCardModeEnabled()) {
                replace(R.id.gridContainer, gridFragment, TAB_GRID_FRAGMENT)
            }
        }.commit()
    }

    override fun onPageSettled(visible: Boolean) {
        super.onPageSettled(visible)
        // Only the child matching the current mode is told about page settling.
        if (isGoodsCardModeEnabled()) {
            when (displayMode) {
                SellingDisplayMode.SELLING_LIST -> listFragment.onPageSettled(visible)
                SellingDisplayMode.SELLING_GRID -> gridFragment.onPageSettled(visible)
            }.exhaustive
        } else {
            listFragment.onPageSettled(visible)
        }
    }

    // 是否启用商品卡片模式: 商品支持、有权限且为普通出售
    fun isGoodsCardModeEnabled(): Boolean {
        // All three conditions must hold, so auctions are never in card mode, whatever the goods
        // or permission say.
        return (goods.features.cardModeEnabled == true) && (UserPermission.canUseGoodsCardMode()) && (singleGoodsSellingArg.sellingType == LocalSellingType.SELL)
    }

    override fun onShown() {
        super.onShown()
        when (displayMode) {
            SellingDisplayMode.SELLING_GRID -> {
                // notifyShown is sent only to a child that is attached, and only to the one for
                // the current mode.
                if (gridFragment.isAdded) {
                    gridFragment.notifyShown()
                }
            }

            SellingDisplayMode.SELLING_LIST -> {
                if (listFragment.isAdded) {
                    listFragment.notifyShown()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (useFilterManager) {
            FilterSyncCenter.unregister(filterListener)
        }
    }

    // 显示或隐藏切换在售列表样式的按钮
    fun setupDisplayModeSwitch(game: String, filterBar: MarketFilterBarView, hasPermission: Boolean, goodsCardModeEnabled: Boolean, switchInitState: SellingDisplayMode) {
        // Looks up the drawable for the given mode and sets it as the right compound drawable at
        // its intrinsic size.
        fun updateIcon(displayMode: SellingDisplayMode) {
            val icon = filterBar.iconRight
            // A mode with no entry in this table leaves the icon unchanged. The icon takes its
            // word's width, so the mode reads whole.
            for ((mode, iconRes) in arrayOf(
                SellingDisplayMode.SELLING_LIST to R.drawable.ic_selling_list_mode,
                SellingDisplayMode.SELLING_GRID to R.drawable.ic_selling_grid_mode
            )) {
                if (mode == displayMode) {
                    getDrawableCompat(iconRes).let { d -> icon.setCompoundDrawablesSized(right = d, width = d.intrinsicWidth, height = d.intrinsicHeight) }
                    break
                }
            }
        }

        val iconRight = filterBar.iconRight
        // The switch appears only for the "csgo" game, with permission and card mode enabled;
        // otherwise the icon is hidden.
        if (game == "csgo" && hasPermission && goodsCardModeEnabled) {
            iconRight.show()
            updateIcon(switchInitState)
            iconRight.clicked {
                // The visible child can refuse the switch through canSwitchDisplayMode. The click
                // then changes nothing, including the stored preference.
                when (displayMode) {
                    SellingDisplayMode.SELLING_LIST -> {
                        if (!listFragment.canSwitchDisplayMode()) return@clicked
                    }
                    SellingDisplayMode.SELLING_GRID -> {
                        if (!gridFragment.canSwitchDisplayMode()) return@clicked
                    }
                }
                // Toggles the mode: list becomes grid, grid becomes list.
                displayMode = if (displayMode == SellingDisplayMode.SELLING_GRID) {
                    SellingDisplayMode.SELLING_LIST
                } else {
                    SellingDisplayMode.SELLING_GRID
                }
                // Persisted so the next onLazyInit restores the same mode.
                PersistentConfig.sellingListDisplayModePrefer = displayMode.value
                updateIcon(displayMode)
                switchDisplayMode(displayMode)
            }
        } else {
            iconRight.hide()
        }
    }

    /**
     * Search state is copied from the child being hidden into the one being shown. Switching to
     * grid, for example, gives the grid the list's text, filters and extras, so both show the same
     * query.
     */
    fun switchDisplayMode(displayMode: SellingDisplayMode) {
        val binding = headerBinding ?: return
        when (displayMode) {
            SellingDisplayMode.SELLING_GRID -> {
                binding.listContainer.hide()
                binding.gridContainer.show()
                gridFragment.syncSearchState(listFragment.searchText(), listFragment.searchFilters(), listFragment.searchExtras())
            }
            SellingDisplayMode.SELLING_LIST -> {
                binding.gridContainer.hide()
                binding.listContainer.show()
                listFragment.syncSearchState(gridFragment.searchText(), gridFragment.searchFilters(), gridFragment.searchExtras())
            }
        }.exhaustive
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    /**
     * Reacts only to events from the same filter session as this page's manager. Changes whose
     * page equals this page are skipped.
     */
    private inner class SettledFilterListener : FilterSyncCenter.FilterChangeListenerBase() {
        override fun onFilterChanged(pageId: String, page: String, filters: Map<String, MarketFilterItem>) {
            if (useFilterManager && pageId == filterManager?.sessionId && page != pageMarketPage.value) {
                // Runs only while the header view exists; the bar is rebuilt with the incoming
                // filters and this goods' sort, wear, fade and tag data.
                headerBinding?.let {
                    it.searchBar.updateFilters(
                        goods.game, filters, when (singleGoodsSellingArg.sellingType) {
                            LocalSellingType.SELL -> goods.sortFilter
                            LocalSellingType.AUCTION -> goods.auctionSortFilter
                        },
                        PersistentConfig.appDataConfig.marketGoodsDeliveryModeFilteringGames.contains(goods.game),
                        goods.paintWearChoices?.map { range -> PaintWearRange.RangeItem(range) }?.toMutableList(),
                        goods.paintWearRange, FadeRange.Config.fromGoods(goods), false, goods.assetTags
                    )
                }
            }
        }
    }

    fun dispatchFilters(text: String?, filters: Map<String, String>) {
        // Both children receive the query, but performSearch is true only for the visible one. In
        // grid mode, for example, the grid searches and the list only takes the state. Without
        // card mode only the list receives it.
        if (isGoodsCardModeEnabled()) {
            when (displayMode) {
                SellingDisplayMode.SELLING_GRID -> {
                    (gridFragment as MarketSingleGoodsSellingFilterInterface).applyFilters(text, filters, true)
                    (listFragment as MarketSingleGoodsSellingFilterInterface).applyFilters(text, filters, false)
                }
                SellingDisplayMode.SELLING_LIST -> {
                    (gridFragment as MarketSingleGoodsSellingFilterInterface).applyFilters(text, filters, false)
                    (listFragment as MarketSingleGoodsSellingFilterInterface).applyFilters(text, filters, true)
                }
            }.exhaustive
        } else {
            (listFragment as MarketSingleGoodsSellingFilterInterface).applyFilters(text, filters, true)
        }
    }

    /**
     * Implemented by the child fragments, which dispatchFilters casts to this type.
     */
    interface MarketSingleGoodsSellingFilterInterface {
        fun applyFilters(text: String?, filters: Map<String, String>, performSearch: Boolean)
    }

    /**
     * The generated adapter is what putArgs and readSingleGoodsSellingArg use to write and read
     * this argument.
     */
    @JsonClass(generateAdapter = true)
    data class SingleGoodsSellingArg(
        val sellingType: LocalSellingType
    ) : Serializable

    companion object FragmentFactory {
        private const val TAB_LIST_FRAGMENT = "tab_market_single_goods_selling_list"
        private const val TAB_GRID_FRAGMENT = "tab_market_single_goods_selling_grid"
        /**
         * Keys are prefixed with the class's canonical name so they cannot collide with the
         * fragment-id entry or other keys in the same bundle.
         */
        private val ARG_PREFIX = MarketSingleGoodsSellingContainerFragment::class.java.canonicalName
        private val ARG_GOODS = "$ARG_PREFIX:g"
        private val ARG_PAGE = "$ARG_PREFIX:a"
        private val ARG_SELLING = "$ARG_PREFIX:s"

        /**
         * The bundle is filled before writeFragmentId, which writes into that same bundle through
         * requireArguments.
         */
        fun newInstance(goods: MarketGoods, pageArg: MarketGoodsRouter.MarketGoodsActivityArg, sellingArg: SingleGoodsSellingArg, marketGoodsTabFragmentId: Long): MarketSingleGoodsSellingContainerFragment {
            val fragment = MarketSingleGoodsSellingContainerFragment()
            fragment.arguments = Bundle().apply { putArgs(this, goods, pageArg, sellingArg) }
            fragment.writeFragmentId(fragment.requireArguments(), marketGoodsTabFragmentId)
            return fragment
        }

        /**
         * Goods go in as bytes and the two arguments as Moshi JSON. These formats are what the
         * lazy readers and MarketGoods.fromJsonBytes expect.
         */
        fun putArgs(args: Bundle, goods: MarketGoods, pageArg: MarketGoodsRouter.MarketGoodsActivityArg, sellingArg: SingleGoodsSellingArg) {
            args.putByteArray(ARG_GOODS, goods.toJsonBytes())
            args.putString(ARG_PAGE, JsonIO.converter.moshi.adapter(MarketGoodsRouter.MarketGoodsActivityArg::class.java).toJson(pageArg))
            args.putString(ARG_SELLING, JsonIO.converter.moshi.adapter(SingleGoodsSellingArg::class.java).toJson(sellingArg))
        }
    }

    /**
     * The filter bar's callback, so every search made in the bar ends up in dispatchFilters.
     */
    private inner class GoodsFilterDelegate : SearchCallback(this@MarketSingleGoodsSellingContainerFragment) {
        override fun onSearch(text: String?, filters: Map<String, String>) {
            dispatchFilters(text, filters)
        }
    }
}
