/*
 * Shows the rental listings for one goods item through two child fragments, a list layout and a
 * grid layout, and keeps them in step. The goods and page arguments packed by newInstance are read
 * lazily from the arguments bundle. onViewCreated attaches the children, and onLazyInit then
 * restores the saved display mode, registers the filter listener, binds the filter bar and starts
 * the announcement. Searches from the bar go to the children through dispatchFilter, and switching
 * mode copies the search state from the hidden child into the shown one. Filter changes made on
 * another page of the same filter session are mirrored back into the bar.
 */
package app.rent

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import notice.AnnouncementHelper
import notice.AnnouncementPosition
import com.netease.buff.announcement.model.AnnouncementScenes
import com.netease.buff.core.AppContext
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.BaseFragment2
import com.netease.buff.core.router.MarketGoodsRouter
import com.netease.buff.databinding.AnnouncementBinding
import com.netease.buff.market.activity.market.util.MarketFilterItem
import com.netease.buff.market.model.MarketGoods
import com.netease.buff.market.search.MarketFilterBarView
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.market.search.model.FadeRange
import com.netease.buff.market_goods.ui.marketGoods.MarketGoodsActivity
import com.netease.buff.R as CoreR
import fragments.BackPressHandler
import delegates.fragmentLazy
import delegates.fragmentLazyNullable
import ui.dialog.FormEncoder
import kotlinx.coroutines.flow.launchIn
import app.market.filter.MarketFilterManager
import app.market.filter.MarketPage
import com.netease.buff.R
import search.SearchCallback
import app.market.filterconfig.PaintWearRange
import app.market.related.FragmentIdHolder
import app.userinfo.config.UserInfoConfigStore
import util.dpToPx
import extensions.exhaustive
import extensions.getColorCompat
import extensions.getDrawableCompat
import extensions.hide
import extensions.onClick
import extensions.setCompoundDrawablesSized
import extensions.setPaddings
import extensions.show

class RentGoodsFragment : BaseFragment2(), BackPressHandler, FragmentIdHolder {

    /**
     * When true, the fragment registers filterListener, takes the activity's filter controller and
     * seeds the bar from it; when false, the bar starts from pageArg.marketFilter instead.
     */
    private val modeSwitchEnabled = true

    companion object {
        private const val ARG_GOODS = "RENT_ARG_GOODS"
        private const val ARG_PAGE_ARG = "RENT_ARG_PAGE_ARG"
        /**
         * Child fragments are re-found by these tags after recreation, so a restored child is
         * reused instead of a second copy being created.
         */
        private const val TAG_LIST = "tab_market_single_goods_rent_list"
        private const val TAG_GRID = "tab_market_single_goods_rent_grid"

        /**
         * Goods travel as bytes and pageArg as JSON from a Moshi adapter; marketGoodsTabFragmentId
         * goes into the same bundle and is read back by tabFragmentId through readFragmentId.
         */
        fun newInstance(goods: MarketGoods, pageArg: MarketGoodsRouter.MarketGoodsActivityArg, marketGoodsTabFragmentId: Long): RentGoodsFragment {
            return RentGoodsFragment().apply {
                arguments = Bundle().apply {
                    putByteArray(ARG_GOODS, goods.toJsonBytes())
                    putString(ARG_PAGE_ARG, FormEncoder.converter.moshi.adapter(MarketGoodsRouter.MarketGoodsActivityArg::class.java).toJson(pageArg))
                }.also {
                    this.writeFragmentId(it, marketGoodsTabFragmentId)
                }
            }
        }
    }

    private val goods: MarketGoods by lazy {
        // Both assertions throw if the fragment was built without newInstance, because the goods
        // argument is then missing.
        MarketGoods.fromJsonBytes(requireArguments().getByteArray(ARG_GOODS)!!)!!
    }

    private val pageArg: MarketGoodsRouter.MarketGoodsActivityArg by fragmentLazy {
        // A missing argument becomes an empty string before parsing, and a null parse result then
        // fails the non-null assertion.
        FormEncoder.converter.fromJson(arguments?.getString(ARG_PAGE_ARG) ?: "", MarketGoodsRouter.MarketGoodsActivityArg::class.java, false, false)!!
    }

    /**
     * Stays null while there is no view or the layout has no announcement container.
     */
    private val announcementBinding by fragmentLazyNullable { createAnnouncementBinding() }

    private val tabFragmentId by lazy {
        readFragmentId(arguments)
    }

    override val fragmentId: Long
        get() = tabFragmentId

    /**
     * Looking the child up by tag first keeps a restored instance rather than creating a
     * duplicate; the grid child below follows the same rule.
     */
    private val listFragment by fragmentLazy {
        (childFragmentManager.findFragmentByTag(TAG_LIST) as? MarketLeaseFragment) ?: MarketLeaseFragment.newInstance(goods, RentDisplayMode.RENT_LIST.value)
    }

    private val gridFragment by fragmentLazy {
        (childFragmentManager.findFragmentByTag(TAG_GRID) as? MarketLeaseFragment) ?: MarketLeaseFragment.newInstance(goods, RentDisplayMode.RENT_GRID.value)
    }

    /**
     * Only a starting value; onLazyInit replaces it with the saved preference.
     */
    private var displayMode = RentDisplayMode.RENT_LIST

    private val filterListener by lazy {
        object : MarketFilterManager.FilterChangeListenerBase() {
            override fun onFilterChanged(pageId: String, page: String, filters: Map<String, MarketFilterItem>) {
                if (modeSwitchEnabled) {
                    // Events whose session differs from this page's filter controller are dropped,
                    // so other screens' filters never leak in.
                    if (pageId != filterController?.sessionId) {
                        return
                    }
                    // Changes made on this rental page itself are skipped, because its own bar
                    // already shows them.
                    if (page == MarketPage.MARKET_SINGLE_RENTING.value) {
                        // ignore
                    } else {
                        // The listener can fire after the view is gone, so a null binding ends the
                        // call.
                        val b = this@RentGoodsFragment.binding ?: return
                        b.searchBar.updateFilters(goods.game, filters, goods.rentSortFilter, AppContext.configManager.config.marketGoodsDeliveryModeFilteringGames.contains(goods.game), paintWearChoices = goods.paintWearChoices?.map { PaintWearRange.RangeItem(it) }, paintWearRange = goods.paintWearRange, fadeConfig = FadeRange.Config.fromGoods(goods), broadcast = false, styleAssetTags = goods.assetTags, syncSortOrders = false)
                    }
                }
            }
        }
    }

    private val searchListener by lazy {
        object : SearchCallback(this@RentGoodsFragment) {
            override fun onSearch(text: String?, filters: Map<String, String>) {
                dispatchFilter(text, filters)
            }
        }
    }

    private fun isRentEnabled(): Boolean {
        // Both flags must be explicitly true, and a null on either side counts as disabled; this
        // decides whether the grid child exists at all.
        return goods.features.supportsCardMode == true && AppContext.configManager.config.rentConfig?.cardModeEnabled == true
    }

    private fun createAnnouncementBinding(): AnnouncementBinding? {
        val b = binding ?: return null
        // The new view is attached to the container at once; if the view or the container is
        // missing, no binding is made.
        return AnnouncementBinding.inflate(layoutInflater, b.announcementContainer ?: return null, true).apply {
            root.setBackgroundColor(this@RentGoodsFragment.getColorCompat(R.color.announcement_background))
            announcementClose.setImageResource(R.drawable.ic_announcement_close)
            ivIcon.setImageResource(R.drawable.ic_announcement_icon)
            root.setPaddings(bottom = resources.dpToPx(10))
        }
    }

    private fun showAnnouncement() {
        val announcements = AnnouncementHelper.observeScenes(goods.id, AnnouncementPosition.RENT_ORDER_RESIDENT)
        // The returned flow runs in the fragment's lifecycleScope and stops when that scope ends;
        // the lambda picks the resident rental-order entry out of each scene set.
        AnnouncementHelper.bindAnnouncement(buffActivity, null, announcementBinding, { scenes: AnnouncementScenes? -> scenes?.rentOrderResident }, RentGoodsFragment::class.java.name, announcements, getColorCompat(CoreR.color.announcement_text), getColorCompat(CoreR.color.announcement_accent)).launchIn(lifecycleScope)
    }

    /**
     * In grid mode the grid child gets true and the list child false, and list mode reverses this;
     * both children receive the same text and filters so a later mode switch finds matching state.
     * With rental disabled, only the list child exists and it gets true.
     */
    fun dispatchFilter(text: String?, filters: Map<String, String>) {
        if (isRentEnabled()) {
            when (displayMode) {
                RentDisplayMode.RENT_GRID -> {
                    gridFragment.applyFilter(text, filters, true)
                    listFragment.applyFilter(text, filters, false)
                }

                RentDisplayMode.RENT_LIST -> {
                    gridFragment.applyFilter(text, filters, false)
                    listFragment.applyFilter(text, filters, true)
                }
            }.exhaustive
        } else {
            listFragment.applyFilter(text, filters, true)
        }
    }

    private fun setupModeSwitch(game: String, filterBar: MarketFilterBarView, hasPermission: Boolean, goodsCardModeEnabled: Boolean, switchInitState: RentDisplayMode) {
        val iconRight = filterBar.iconRight
        // The switch icon is shown only for one hard-coded game id, with user permission and card
        // mode enabled; otherwise it is hidden.
        if (game == "csgo" && hasPermission && goodsCardModeEnabled) {
            iconRight.apply {
                show()
                val modeIconMap = listOf(
                    RentDisplayMode.RENT_LIST to R.drawable.ic_display_list,
                    RentDisplayMode.RENT_GRID to R.drawable.ic_display_grid
                )

                // Sets the mode's icon as the right compound drawable at its intrinsic size; a
                // mode with no entry in the map leaves the icon unchanged.
                val modeIconBinder = { mode: RentDisplayMode ->
                    val modeIcon = modeIconMap.find { it.first == mode }?.second
                    modeIcon?.let {
                        this@RentGoodsFragment.getDrawableCompat(it).let { d -> this.setCompoundDrawablesSized(right = d, width = d.intrinsicWidth, height = d.intrinsicHeight) }
                    }
                }

                modeIconBinder(switchInitState)

                onClick {
                    // Switch only once the fragment currently shown has loaded
                    val isReady = when (displayMode) {
                        RentDisplayMode.RENT_LIST -> listFragment.isLoaded()
                        RentDisplayMode.RENT_GRID -> gridFragment.isLoaded()
                    }

                    if (!isReady) {
                        return@onClick
                    }

                    displayMode = when (displayMode) {
                        RentDisplayMode.RENT_LIST -> RentDisplayMode.RENT_GRID
                        RentDisplayMode.RENT_GRID -> RentDisplayMode.RENT_LIST
                    }
                    // The new mode is saved before the views change, so onLazyInit restores it
                    // next time.
                    PersistentConfig.rentListDisplayModePrefer = displayMode.value
                    modeIconBinder(displayMode)
                    switchDisplayMode(displayMode)
                }
            }
        } else {
            iconRight.hide()
        }
    }

    /**
     * Copies text, filters and extras from the child being hidden into the one being shown.
     * Nothing happens once the view is destroyed.
     */
    private fun switchDisplayMode(mode: RentDisplayMode) {
        val b = binding ?: return
        when (mode) {
            RentDisplayMode.RENT_GRID -> {
                b.listContainer.hide()
                b.gridContainer.show()
                gridFragment.syncDisplayState(listFragment.searchText(), listFragment.searchFilters(), listFragment.searchExtras())
            }

            RentDisplayMode.RENT_LIST -> {
                b.gridContainer.hide()
                b.listContainer.show()
                listFragment.syncDisplayState(gridFragment.searchText(), gridFragment.searchFilters(), gridFragment.searchExtras())
            }
        }.exhaustive
    }

    /**
     * Set in bindFilterBar; its sessionId is what filterListener compares incoming events against.
     */
    private var filterController: MarketFilterManager? = null

    override fun onBackPressed(): Boolean {
        return false
    }

    /**
     * Cleared in onDestroyView; every member that touches views checks it for null first.
     */
    private var binding: com.netease.buff.databinding.FragmentRentGoodsBinding? = null

    override fun onCreateView(inflater: android.view.LayoutInflater, container: android.view.ViewGroup?, savedInstanceState: android.os.Bundle?): android.view.View {
        this.binding = com.netease.buff.databinding.FragmentRentGoodsBinding.inflate(inflater, container, false)
        return this.binding!!.root
    }

    override fun onDestroyView() {
        if (modeSwitchEnabled) {
            // Unregistering here stops filter events from reaching a fragment whose view is gone.
            MarketFilterManager.unregister(filterListener)
        }
        this.binding = null
        super.onDestroyView()
    }

    override fun onLazyInit() {
        // Without a view nothing is set up, including the listener registration.
        val b = binding ?: return
        if (modeSwitchEnabled) {
            MarketFilterManager.register(filterListener)
        }

        if (isRentEnabled()) {
            val saved = PersistentConfig.rentListDisplayModePrefer
            // The saved value is matched against each mode's value; a null or unknown value falls
            // back to list. For example, a saved value equal to RENT_GRID.value shows the grid
            // container and hides the list.
            displayMode = saved?.let { s -> RentDisplayMode.entries.find { it.value == s } } ?: RentDisplayMode.RENT_LIST
            if (displayMode == RentDisplayMode.RENT_LIST) {
                b.listContainer.show()
                b.gridContainer.hide()
            } else {
                b.listContainer.hide()
                b.gridContainer.show()
            }
            // Both children are initialised even though only one is visible, so switching later
            // shows a filled grid or list.
            listFragment.onLazyInit()
            gridFragment.onLazyInit()
        } else {
            // Forced to list so onShown and other mode checks never target the grid, which is
            // never attached in this case.
            displayMode = RentDisplayMode.RENT_LIST
            listFragment.onLazyInit()
        }

        bindFilterBar(b, goods)

        showAnnouncement()
    }

    override fun onLoggedIn() {
        super.onLoggedIn()
        // Login is forwarded to every child that exists, not only the visible one.
        if (isRentEnabled()) {
            listFragment.onLoggedIn()
            gridFragment.onLoggedIn()
        } else {
            listFragment.onLoggedIn()
        }
    }

    override fun onPageSettled(toggleRefresh: Boolean) {
        super.onPageSettled(toggleRefresh)
        // Only the visible child is told that the page settled.
        if (isRentEnabled()) {
            when (displayMode) {
                RentDisplayMode.RENT_GRID -> gridFragment.onPageSettled(toggleRefresh)
                RentDisplayMode.RENT_LIST -> listFragment.onPageSettled(toggleRefresh)
            }.exhaustive
        } else {
            listFragment.onPageSettled(toggleRefresh)
        }
    }

    override fun onShown() {
        super.onShown()
        when (displayMode) {
            // isAdded guards against notifying a child that has not been attached yet, such as the
            // grid when rental is disabled.
            RentDisplayMode.RENT_GRID -> if (gridFragment.isAdded) gridFragment.notifyShown()
            RentDisplayMode.RENT_LIST -> if (listFragment.isAdded) listFragment.notifyShown()
        }
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both replaces run in one transaction; the grid is attached only when rental is enabled,
        // matching the isRentEnabled checks elsewhere.
        childFragmentManager.beginTransaction().apply {
            replace(R.id.listContainer, listFragment, TAG_LIST)
            if (isRentEnabled()) {
                replace(R.id.gridContainer, gridFragment, TAG_GRID)
            }
        }.commit()
    }

    private fun bindFilterBar(b: com.netease.buff.databinding.FragmentRentGoodsBinding, goods: MarketGoods) {
        b.searchBarContainer.show()
        // Only a hosting MarketGoodsActivity supplies a controller; any other host leaves it null.
        this.filterController = if (modeSwitchEnabled) (this.buffActivity as? MarketGoodsActivity)?.getFilterController() else null

        val rangeConfig: PaintWearRange.Config? = run {
            val localWears = goods.paintWearChoices
            val localRanges = goods.paintWearRange

            // A paint wear config is built only when the range has exactly two bounds and every
            // choice has two values; any other shape gives null. For example, bounds [a, b] with
            // choices [[a, b]] yield Config(a, b, one RangeItem).
            if (localWears.isNullOrEmpty() || localRanges.isNullOrEmpty() || localRanges.size != 2) {
                return@run null
            }

            if (!localWears.all { it.size == 2 }) {
                return@run null
            }

            val min = localRanges[0]
            val max = localRanges[1]

            return@run PaintWearRange.Config(
                min,
                max,
                localWears.map { PaintWearRange.RangeItem(it) }
            )
        }

        val addFiltersConfig = MarketFilterBarView.createSideFilters(
            game = goods.game, assetTags = goods.assetTags, paintSeedFilters = goods.paintSeedFilters,
            patchFilters = if (goods.features.showPatchFilter) FilterHelper.getPatchFilter(goods.game) else null,
            stickerFilters = if (goods.features.showStickerFilter) FilterHelper.getStickerCharmFilter(goods.game, true) else null,
            paintWearChoices = goods.paintWearChoices?.map { PaintWearRange.RangeItem(it) },
            paintWearRange = goods.paintWearRange, showNameTag = goods.canSearchByNameTag,
            showESports = goods.features.showESports, fadeConfig = FadeRange.Config.fromGoods(goods),
            showFadeRangeNameInFilterBar = true,
            showPayMethods = false,
            isRent = true,
            supportCharm = goods.supportCharm
        )


        b.searchBar.bindFilters(
            game = goods.game,
            shouldUnify = modeSwitchEnabled,
            unifyHelper = this.filterController,
            initFilterItems = if (modeSwitchEnabled) this.filterController?.filters ?: emptyMap() else pageArg.marketFilter ?: emptyMap(),
            searchCallback = searchListener,
            sortOrders = goods.rentSortFilter,
            showOrderMode = AppContext.configManager.config.marketGoodsDeliveryModeFilteringGames.contains(goods.game),
            paintWearConfig = rangeConfig,
            fadeConfig = FadeRange.Config.fromGoods(goods),
            filterConfigs = addFiltersConfig.filterCategoryWrappers,
            page = MarketPage.MARKET_SINGLE_RENTING,
            styleAssetTags = goods.assetTags,
            rentOutDayChoices = goods.rentOutDayChoices,
            paintSeedFilterGroups = goods.paintSeedFilters
        )

        // Runs after onLazyInit has set displayMode, so the initial icon matches the container
        // already shown.
        this.setupModeSwitch(goods.game, b.searchBar, UserInfoConfigStore.isSellingListCardModeAllowed(), isRentEnabled(), displayMode)
    }
}
