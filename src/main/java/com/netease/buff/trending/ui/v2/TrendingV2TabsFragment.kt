/*
 * Hosts three trending boards (hot, price, deal) as view pager tabs, with a filter bar added to
 * the right of the toolbar. Creating the view, selecting a page, logging in or calling resetState
 * all trigger a reload: the periods for currentBoardType are fetched asynchronously and shown in a
 * drop-down, then the shared FilterHelper is built or reused and asked to search. Each period
 * choice and each search result is pushed to every child page through refreshFilterInterfaces.
 * filterBarBinding is assigned in onViewCreated, and each reload, which runs only later, depends
 * on it.
 */
package com.netease.buff.trending.ui.v2

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.viewpager.widget.ViewPager
import app.endpoints.OkResult
import app.listing.router.PickerNavigator
import app.listing.router.TrendingBoardType
import resources.ResourceIds
import app.ui2.PopupHelper
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.activity.tabs.AbstractTabsFragment
import com.netease.buff.core.activity.tabs.TabPage as PageInfo
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.market.search.model.GameFilters
import com.netease.buff.trending.network.response.TrendingGoodsPeriodsResponse
import filtering.FilterHelperContract as FilterContract
import util.clicked
import extensions.color
import utils.fadeIn
import utils.fadeOut
import utils.fragmentTag
import extensions.gone
import extensions.invisible
import extensions.isDisplayed
import extensions.runAfter
import extensions.show
import util.startAsync
import delegates.fragmentProperty
import colors.FilterColor
import com.netease.buff.databinding.FilterBarBinding
import request.TrendingPeriodsRequest
import com.netease.buff.market.search.model.GameFilters.ListingPage

class TrendingV2TabsFragment: AbstractTabsFragment() {

    companion object {
        /**
         * The value is used as the initial "min_price" filter for the scope the helper is built
         * with; any scope not listed here falls back to "5".
         */
        private val defaultMinPrices = mapOf("csgo" to "100", "dota2" to "5")

        fun create() = TrendingV2TabsFragment()
    }

    /**
     * Reuses the child fragment already registered under the pager tag for item id 0, for example
     * one restored after recreation, and builds a new one only when none is found. The id must
     * match this page's position in pagesInfoList.
     */
    private val hotGoodsPage: PageInfo by fragmentProperty {
        val type = TrendingBoardType.BoardType.HOT
        val title = getString(type.titleResId)
        val fragment = childFragmentManager.findFragmentByTag(fragmentTag(ResourceIds.viewPager, 0L)) as TrendingV2GoodsFragment?
            ?: TrendingV2GoodsFragment.newInstance(type)
        PageInfo(fragment, title, 0L)
    }

    private val priceTrendingPage: PageInfo by fragmentProperty {
        val type = TrendingBoardType.BoardType.PRICE
        val title = getString(type.titleResId)
        // The price board uses a different fragment class from the other two, but it must still
        // implement TrendingV2FilterInterface for the cast in fragments to succeed.
        val fragment = childFragmentManager.findFragmentByTag(fragmentTag(ResourceIds.viewPager, 1L)) as TrendingV2Fragment2?
            ?: TrendingV2Fragment2.newInstance()
        PageInfo(fragment, title, 1L)
    }

    private val dealTrendingPage: PageInfo by fragmentProperty {
        val type = TrendingBoardType.BoardType.DEAL
        val title = getString(type.titleResId)
        val fragment = childFragmentManager.findFragmentByTag(fragmentTag(ResourceIds.viewPager, 2L)) as TrendingV2GoodsFragment?
            ?: TrendingV2GoodsFragment.newInstance(type)
        PageInfo(fragment, title, 2L)
    }

    /**
     * Built lazily from the same three pages. Any page whose fragment does not implement
     * TrendingV2FilterInterface makes the first access throw ClassCastException.
     */
    private val fragments: List<TrendingV2FilterInterface> by fragmentProperty {
        listOf(hotGoodsPage, priceTrendingPage, dealTrendingPage).map {
            it.fragment as TrendingV2FilterInterface
        }
    }

    override val monitorPagerProgress = true

    override val toolbarOverlapSize: Int = 0

    override val allowGoTop: Boolean = true

    override val toolbarIconMode: Int = 0

    /**
     * Holds the chosen period per board. A board whose periods response was empty is stored with a
     * null value. resetState clears the map, so every board falls back to its default period
     * again.
     */
    private val selectedPeriods = mutableMapOf<TrendingBoardType.BoardType, TrendingGoodsPeriodsResponse.Period?>()

    private val pagesInfoList: List<PageInfo> by fragmentProperty {
        listOf(
                hotGoodsPage,
                priceTrendingPage,
                dealTrendingPage
        )
    }

    private lateinit var filterBarBinding: FilterBarBinding
    private var filterHelper: FilterHelper? = null
    /**
     * Holds the filters from the last onSearch callback. It stays null until the first search and
     * is sent unchanged to every child.
     */
    private var filterValues: Map<String, String>? = null
    /**
     * Names the board whose periods are being shown. A stale network result is detected by
     * comparing against it.
     */
    private var currentBoardType = TrendingBoardType.BoardType.HOT

    override fun createOrFindPagesInfo(): List<PageInfo> {
        return pagesInfoList
    }

    /**
     * Returns the period to select, paired with the full list, or null. It returns null after a
     * toast for MessageResult, and also when the list is empty or every entry is disabled. The
     * backend default is used only if it is enabled; otherwise the first enabled entry is used.
     * For example, with [a disabled, b, c] and default "a", it returns b. The loop only checks
     * that some enabled entry exists, so the throw cannot be reached.
     */
    private fun parsePeriodsResultOf(result: ValidatedResult<TrendingGoodsPeriodsResponse>): Pair<TrendingGoodsPeriodsResponse.Period, List<TrendingGoodsPeriodsResponse.Period>>? {
        when(result) {
            is MessageResult -> {
                toastShort(result.message)
                return null
            }
            is OkResult -> {
                val periodsResponse = result.data.data
                val periods = periodsResponse.periods

                for(tape in periods) {
                    if(!tape.disabled) {
                        val tempPeriod = periods.firstOrNull { it.key == periodsResponse.defaultPeriod && !it.disabled }
                            ?: periods.firstOrNull { !it.disabled }
                            ?: throw IllegalStateException()
                        return tempPeriod to periods
                    }
                }

                return null
            }
        }
    }

    private fun reloadBoardsData() {
        populateTimeIntervalView()
    }

    private fun populateTimeIntervalView() = launchOnUI {
        // Captures the board before suspending. If the user switches tabs while the request runs,
        // the newer switch starts its own reload and this result is dropped.
        val requestedBoardType = currentBoardType
        val percentagePeriodsRequest = startAsync {
            TrendingPeriodsRequest(requestedBoardType, PersistentConfig.currentGame).execute()
        }
        val result = percentagePeriodsRequest.await()
        if (requestedBoardType != currentBoardType) {
            return@launchOnUI
        }
        parsePeriodsResultOf(result)?.let {
            showTimeIntervals(it.second, it.first.key)
        } ?: run {
            filterBarBinding.trendingTypeView.gone()
            filterBarBinding.timeIntervalView.gone()
            updateDividerVisibility()
            setupFilterBar()
        }
    }

    override fun onLoggedIn() {
        super.onLoggedIn()
        // runOnShown postpones the reload until the fragment is shown.
        runOnShown {
            launchOnUI { reloadBoardsData() }
        }
    }

    /**
     * Clearing filterHelper makes the next setupFilterBar build a new helper with the default min
     * price. The bar is made invisible, keeping its layout space, until setupFilterBar shows it
     * again.
     */
    fun resetState() {
        filterHelper = null
        filterValues = null
        currentBoardType = TrendingBoardType.BoardType.HOT
        selectedPeriods.clear()
        filterBarBinding.root.invisible()
        reloadBoardsData()
    }

    fun updateCurrentBoardType(shownBoardType: TrendingBoardType.BoardType) {
        // Re-selecting the current board would only repeat the same request, so it returns early.
        if(shownBoardType == currentBoardType) {
            return
        }
        // 更新 currentBoardType, 重新加载页面及数据
        currentBoardType = shownBoardType
        launchOnUI {
            reloadBoardsData()
        }
    }

    private fun updateDividerVisibility() {
        // The divider is shown only when both the filter icon and the period selector are visible.
        if(filterBarBinding.filterIconView.isDisplayed() && filterBarBinding.timeIntervalView.isDisplayed()) {
            filterBarBinding.timeIntervalDivider.fadeIn()
        } else {
            filterBarBinding.timeIntervalDivider.fadeOut()
        }
    }

    private fun setupFilterBar() {
        // When the page has no filter wrappers, scope and filters are both null. The icon is then
        // hidden, but a helper with no filters is still created so that performSearch can run.
        val (scope, filters) = FilterHelper.findFilterWrappersByPage(ListingPage.MARKET_TRENDS_V2, PersistentConfig.currentGame) ?: (null to null)

        filterBarBinding.root.show()
        if(scope == null || filters == null) {
            filterBarBinding.filterIconView.gone()
        } else {
            filterBarBinding.filterIconView.show()
        }
        updateDividerVisibility()

        // The helper is created once and kept across board switches, so the user's filter choices
        // survive a tab change. Only resetState and onViewCreated set it back to null.
        if (filterHelper == null) {
            filterHelper = if(scope == null || filters == null) {
                FilterHelper(filterListener, emptyList(), scope ?: PersistentConfig.currentGame)
            } else {
                FilterHelper(filterListener, filters, scope).apply {
                    // 设置初始 filter
                    updateFiltersAndRelatedChoices(
                            context = requireContext(),
                            newFilters = mapOf("min_price" to defaultMinPrices.getOrElse(scope) { "5" }),
                            performSearch = false
                    )
                }
            }

        }

        // The click listener is reassigned on every call. filterHelper was assigned just above, so
        // the non-null assertion holds here.
        filterBarBinding.filterIconView.clicked {
            PickerNavigator.openFilter(buffActivity, PickerNavigator.FilterArgs(filterHelper = filterHelper!!,
                    triggeringView = filterBarBinding.filterIconView))
        }

        // Runs on every reload, including board switches, not only when the helper is first
        // created.
        filterHelper?.performSearch()
    }

    /**
     * The selection keeps the board's earlier choice if there is one, otherwise the default key
     * among enabled periods, otherwise the first enabled period. Callers pass output of
     * parsePeriodsResultOf, which guarantees at least one enabled period, so firstTime[0] exists.
     */
    private fun showTimeIntervals(
            periods: List<TrendingGoodsPeriodsResponse.Period>,
            defaultPercentagePeriod: String
    ) {
        filterBarBinding.trendingTypeView.gone()

        if (periods.isEmpty()) {
            selectedPeriods[currentBoardType] = null
            filterBarBinding.timeIntervalView.gone()
            updateDividerVisibility()
        } else {
            val firstTime = periods.filter { !it.disabled }

            val selectedPeriod = selectedPeriods[currentBoardType]
                ?: firstTime.find { it.key == defaultPercentagePeriod }
                ?: firstTime[0]

            filterBarBinding.timeIntervalView.show()
            updateDividerVisibility()

            filterBarBinding.timeIntervalView.text = selectedPeriod.text
            filterBarBinding.timeIntervalView.clicked {
                PopupHelper.showDropDown(
                        buffActivity,
                        items = periods,
                        bindItem = { view: View, data: TrendingGoodsPeriodsResponse.Period, window: PopupWindow ->
                            view as TextView
                            view.text = data.text
                            val isSelected = data.text == filterBarBinding.timeIntervalView.text
                            when {
                                // For the background, disabled is checked before selected; for
                                // text colour and clickability the order below is the reverse.
                                data.disabled -> FilterColor.periodDisabledBackground
                                isSelected -> FilterColor.periodSelectedBackground
                                else -> null
                            }.let {
                                if (it == null) {
                                    view.background = null
                                } else {
                                    view.setBackgroundColor(color(it))
                                }
                            }

                            when {
                                isSelected -> {
                                    view.setTextColor(color(FilterColor.textPrimary))
                                    view.isClickable = false
                                }
                                data.disabled -> {
                                    view.setTextColor(color(FilterColor.textSecondary))
                                    view.isClickable = false
                                }
                                else -> {
                                    view.setTextColor(color(FilterColor.textPrimary))
                                    view.clicked {
                                        filterBarBinding.timeIntervalView.text = data.text
                                        // Saves the choice under the board shown now, then pushes
                                        // all periods to the children. The popup closes 200 ms
                                        // after the click.
                                        selectedPeriods[currentBoardType] = data
                                        refreshFilterInterfaces()
                                        view.runAfter(200L) {
                                            window.dismiss()
                                        }
                                    }
                                }
                            }
                        },
                        anchor = filterBarBinding.timeIntervalView,
                        gravity = Gravity.BOTTOM or Gravity.START,
                        fallbackGravity = Gravity.TOP or Gravity.START
                )
            }
            // Records the resolved choice so later reloads of this board show it instead of the
            // default.
            selectedPeriods[currentBoardType] = selectedPeriod
        }
        setupFilterBar()
    }

    private val filterListener = object : FilterContract {
        override fun isActive(): Boolean {
            // Once the host is finishing, the helper treats this listener as inactive.
            return !finishing
        }

        override fun onSearch(text: String?, filters: Map<String, String>) {
            // 当筛选中有非默认项时，滤镜图标变色
            filterBarBinding.filterIconView.setColorFilter(color(when (filters.size) {
                0 -> FilterColor.textSecondary
                1 -> {
                    if (filters.containsKey("period")) FilterColor.textSecondary else FilterColor.filterActive
                }
                else -> FilterColor.filterActive
            }))
            filterValues = filters
            refreshFilterInterfaces()
        }

    }

    private fun refreshFilterInterfaces() {
        // Skipped when the fragment is not attached. Each child receives the whole per-board map,
        // not only its own entry.
        if (isAdded) {
            fragments.forEach {
                it.updatePeriods(selectedPeriods, filterValues)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // toolbar修改
        viewTabs.scale = 1.0f
        viewTabs.textSize = 13f
        // tabs 长度
        viewTabs.layoutParams = viewTabs.layoutParams.apply {
            width = 0
        }
        viewToolbar.layoutParams = viewToolbar.layoutParams.apply {
            width = 0
        }
        viewTabs.showStripe = true

        viewToolbar.statusBar = false

        // The binding is created here. filterHelper is reset so that a recreated view builds a new
        // helper instead of reusing one tied to the old bar.
        filterBarBinding = FilterBarBinding.inflate(layoutInflater)
        filterHelper = null
        viewTabRootView.addView(filterBarBinding.root, ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT))

        // Pins the filter bar to the parent's end, aligns its top and bottom with the toolbar, and
        // ends the toolbar at the bar's start.
        val cs = ConstraintSet()
        cs.clone(viewTabRootView)
        cs.connect(filterBarBinding.filterBarView.id,
            ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END
        )
        cs.connect(filterBarBinding.filterBarView.id,
            ConstraintSet.TOP, viewToolbar.id, ConstraintSet.TOP
        )
        cs.connect(filterBarBinding.filterBarView.id,
            ConstraintSet.BOTTOM, viewToolbar.id, ConstraintSet.BOTTOM
        )
        cs.connect(viewToolbar.id,
            ConstraintSet.END, filterBarBinding.root.id, ConstraintSet.START
        )
        cs.applyTo(viewTabRootView)

        viewViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Positions 0 to 2 map to boards in the same order as pagesInfoList. Any other
                // position is ignored.
                when(position) {
                    0 -> launchOnUI {
                        updateCurrentBoardType(TrendingBoardType.BoardType.HOT)
                    }
                    1 -> launchOnUI {
                        updateCurrentBoardType(TrendingBoardType.BoardType.PRICE)
                    }
                    2 -> launchOnUI {
                        updateCurrentBoardType(TrendingBoardType.BoardType.DEAL)
                    }
                }
            }

        })

        // The first load uses the default HOT board.
        launchOnUI { reloadBoardsData() }
    }
}
