/*
 * Hosts the trending-goods list as a child fragment and builds the filter bar above it: a
 * value-type selector, a period selector and an optional filter icon. After lazy init, or a login
 * or game switch, fetchFilterConfigs requests the period lists for both value types in parallel
 * and hands them to bindPeriodSelector. That method adds the child fragment, binds the type
 * selector and creates the FilterHelper. Every later change (type, period, filters, search text)
 * goes through applyFilters, which pushes currentType, currentPeriodKey, filters and the toolbar
 * search text to the child. A game switch clears this state, removes the child and repeats the
 * fetch.
 */
package trending.ui

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.netease.buff.core.BaseFragment2
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.market.activity.market.MarketFragment
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.market.search.model.GameFilters
import com.netease.buff.trending.network.response.TrendingGoodsPeriodsResponse
import ui.dialog.SafeLazy
import com.netease.buff.databinding.TrendingFrameBinding
import delegates.fragmentScoped
import filtering.FilterHelperContract as FilterContract
import app.game.GameConfig
import kotlinx.coroutines.delay
import requests.TrendingGoodsPeriodsRequest
import requests.TrendingValues.TrendingValueType
import com.netease.buff.R
import app.endpoints.OkResult
import app.listing.router.PickerNavigator
import util.ContextColors
import util.ViewUtils
import util.runInScope
import extensions.asyncIO
import app.ui2.PopupHelper
import app.ui2.ScrollToTop

/**
 * Scroll-to-top calls are passed on to the child fragment only when the child reports it is ready.
 */
class TrendingFrameFragment : BaseFragment2(), ScrollToTop {

    /**
     * Shared toolbar helper; its search text is one of the parameters applyFilters sends to the
     * child.
     */
    private val toolbarHelper by fragmentScoped { MarketFragment.ToolbarHelper() }
    /**
     * Holder for the child list fragment; it is read with getSynchronized() when the fragment is
     * needed and with getNullable() when its absence should turn the call into a no-op.
     */
    private val contentFragment = SafeLazy { TrendingGoodsFragment.newInstance() }
    private lateinit var binding: TrendingFrameBinding

    private var filterHelper: FilterHelper? = null
    private var filters: Map<String, String>? = null
    /**
     * Selected value type; updateType writes it, and bindTypeSelector reads it so the previous
     * choice is kept when the selector is rebuilt.
     */
    private var currentType: TrendingValueType = TrendingValueType.PERCENTAGE
    /**
     * Key of the selected period, set by updatePeriod or by a popup click and cleared by
     * resetFilters.
     */
    private var currentPeriodKey: String = ""

    /**
     * On a game switch the filter state is cleared at once, but the child removal and the refetch
     * wait for the block passed to runOnShown.
     */
    private val gameChangeReceiver = object : GameConfig.GameSwitchReceiver() {
        override fun onGameSwitched() {
            resetFilters()
            runOnShown {
                removeContentFragment()
                launchOnUI { fetchFilterConfigs() }
            }
        }
    }

    /**
     * Receives filter results from the FilterHelper built in bindPeriodSelector.
     */
    private val filterListener = object : FilterContract {

        override fun isActive(): Boolean {
            // Reports the listener as inactive once the fragment is finishing.
            return !finishing
        }

        override fun onSearch(text: String?, filters: Map<String, String>) {
            // Icon tint shows whether any filter besides the period is set. For example, {} is
            // grey and {"period": x} is grey, while {"min_price": y} or any map with two or more
            // entries is active.
            binding.trendingGoodsFilterBarRoot.filterIconView.setColorFilter(ContextColors.getColor(this@TrendingFrameFragment, when (filters.size) {
                0 -> R.color.colorDisabled
                1 -> if (filters.containsKey("period")) R.color.colorDisabled else R.color.colorActive
                else -> R.color.colorActive
            }))
            this@TrendingFrameFragment.filters = filters
            applyFilters()
        }
    }

    /**
     * Loads the period lists for both value types and binds the selectors. It binds only when both
     * responses parse; otherwise parsePeriods has already put the loading view into a failed
     * state.
     */
    private suspend fun fetchFilterConfigs() = runInScope {
        var finish = false

        // The loading indicator appears only if the requests take longer than 700 ms. Setting
        // finish to true after both awaits makes this delayed block return without showing it.
        launchOnUI {
            delay(700)
            if (finish) {
                return@launchOnUI
            }
            binding.loadingView.showLoading()
        }

        // Both requests start before either is awaited, so they run at the same time on IO.
        val defaultTypeAsync = asyncIO {
            TrendingGoodsPeriodsRequest(TrendingValueType.PERCENTAGE, PersistentConfig.currentGame).send()
        }

        val amountTypeAsync = asyncIO {
            TrendingGoodsPeriodsRequest(TrendingValueType.AMOUNT, PersistentConfig.currentGame).send()
        }

        val percentageResult = defaultTypeAsync.await()
        val amountResult = amountTypeAsync.await()
        finish = true
        val (defaultPeriod, periods) = parsePeriods(percentageResult) ?: return@runInScope
        val (defaultAmountPeriod, amountPeriods) = parsePeriods(amountResult) ?: return@runInScope
        bindPeriodSelector(periods, defaultPeriod.key, amountPeriods, defaultAmountPeriod.key)
    }

    /**
     * Returns the period to select by default together with the full list, which still includes
     * disabled entries so the dropdown can show them greyed out. Returns null after putting the
     * loading view into a failed state.
     */
    private fun parsePeriods(result: com.netease.buff.core.network.ValidatedResult<TrendingGoodsPeriodsResponse>): Pair<TrendingGoodsPeriodsResponse.Period, List<TrendingGoodsPeriodsResponse.Period>>? {
        val periods = when (result) {
            is MessageResult -> {
                binding.loadingView.setFailed(result)
                return null
            }
            is OkResult -> result.data.data
        }
        val periodList = periods.periods
        // A response with only disabled periods counts as "no data".
        if (periodList.any { !it.disabled }) {
            binding.loadingView.showContent()
            val default = periods.defaultKey
            // The server's defaultKey is used only if that period is enabled; otherwise the first
            // enabled period is taken. For example, with [a(disabled), b] and defaultKey a, b is
            // chosen. The any() check above guarantees that the throw is never reached.
            val period = periodList.firstOrNull { it.key == default && !it.disabled } ?: periodList.firstOrNull { !it.disabled } ?: throw IllegalStateException()
            return Pair(period, periodList)
        } else {
            binding.loadingView.setFailed(R.string.no_data)
            return null
        }
    }

    /**
     * Clears the chosen period, the filter helper and the search text, and resets the filter bar
     * layout. It runs on view creation and on a game switch.
     */
    private fun resetFilters() {
        currentPeriodKey = ""
        filterHelper = null
        toolbarHelper.clearSearchText()
        ViewUtils.resetLayout(binding.trendingGoodsFilterBarRoot.root)
    }

    /**
     * Queues the child's removal and then resets the holder.
     */
    private fun removeContentFragment() {
        childFragmentManager.beginTransaction().apply {
            remove(contentFragment.getSynchronized())
        }.commit()
        contentFragment.reset()
    }

    /**
     * The divider is shown only when both the filter icon and the period view are visible;
     * otherwise it collapses.
     */
    private fun updateDividerVisibility() {
        if (ViewUtils.isVisible(binding.trendingGoodsFilterBarRoot.filterIconView) && ViewUtils.isVisible(binding.trendingGoodsFilterBarRoot.timeIntervalView)) {
            ViewUtils.show(binding.trendingGoodsFilterBarRoot.timeIntervalDivider)
        } else {
            ViewUtils.collapse(binding.trendingGoodsFilterBarRoot.timeIntervalDivider)
        }
    }

    private fun applyFilters() {
        // Before the content fragment is added it only keeps the parameters, for its first load.
        contentFragment.getSynchronized().updateParams(currentType, currentPeriodKey, filters, toolbarHelper.searchText)
    }

    /**
     * Shows the value-type selector and builds a dropdown offering PERCENTAGE and AMOUNT. The
     * final updateType call applies currentType at once, which also binds the period selector and
     * triggers the first applyFilters.
     */
    private fun bindTypeSelector(percentagePeriods: List<TrendingGoodsPeriodsResponse.Period>, defaultPercentagePeriod: String,
                                 amountPeriods: List<TrendingGoodsPeriodsResponse.Period>, defaultAmountPeriod: String) {
        val from = binding.trendingGoodsFilterBarRoot.trendingTypeView
        ViewUtils.show(from)
        val content = listOf(TrendingValueType.PERCENTAGE, TrendingValueType.AMOUNT)
        from.text = currentType.label
        ViewUtils.setOnClick(from) {
            // Rows are matched to the selection by comparing labels with the selector's current
            // text. The selected row is highlighted and made unclickable.
            PopupHelper.showDropDown(buffActivity, items = content, bindItem = { view, data: TrendingValueType, window ->
                val priceType = data.label
                val textView = view as TextView
                textView.text = priceType
                val current = priceType == from.text
                if (current) {
                    view.setBackgroundColor(ContextColors.getColor(this, R.color.colorSelectedBackground))
                } else {
                    textView.background = null
                }
                textView.setTextColor(ContextColors.getColor(this, R.color.colorTextNormal))
                if (current) {
                    textView.isClickable = false
                } else {
                    ViewUtils.setOnClick(view) {
                        // Switching the type also reselects the period from the list for that
                        // type.
                        updateType(data, percentagePeriods, defaultPercentagePeriod, amountPeriods, defaultAmountPeriod)
                        from.text = priceType
                        // The popup closes 200 ms after the click rather than at once.
                        ViewUtils.runDelayed(view, 200) {
                            window.dismiss()
                        }
                    }
                }
            }, anchor = from, gravity = Gravity.START or Gravity.BOTTOM, fallbackGravity = Gravity.START or Gravity.TOP)
        }
        updateType(currentType, percentagePeriods, defaultPercentagePeriod, amountPeriods, defaultAmountPeriod)
    }

    /**
     * Runs once the fragment is shown. It adds the child fragment, binds the type and period
     * selectors, then creates the FilterHelper and starts its search. The search runs last, after
     * the type, period and helper are all set.
     */
    private fun bindPeriodSelector(periods: List<TrendingGoodsPeriodsResponse.Period>, defaultPeriod: String,
                                   amountPeriods: List<TrendingGoodsPeriodsResponse.Period>, defaultAmountPeriod: String) {
        runOnShown {
            // FragmentManager rejects a commit() after the state has been saved, so the load is
            // reported as failed instead.
            if (isStateSaved) {
                binding.loadingView.setFailed(getString(R.string.load_failed))
                return@runOnShown
            }
            // contentFragment
            val contentFragment = this@TrendingFrameFragment.contentFragment.getSynchronized()
            childFragmentManager.beginTransaction().apply {
                replace(R.id.contentContainer, contentFragment)
            }.commit()
            // The type selector is bound after the child is committed, so its applyFilters call
            // reaches the same instance.
            contentFragment.notifyShown()
            bindTypeSelector(periods, defaultPeriod, amountPeriods, defaultAmountPeriod)

            // filterHelper
            val filterViews = binding.trendingGoodsFilterBarRoot
            val rawFilters = FilterHelper.findFilterWrappersByPage(GameFilters.ListingPage.MARKET_TRENDS, PersistentConfig.currentGame)

            // With no filter config for this page and game, both values become null and the else
            // branch builds an empty helper with the icon hidden.
            val (gameId, defaultFilters) = rawFilters ?: Pair(null, null)
            ViewUtils.show(filterViews.root)
            val filterHelper: FilterHelper
            if (gameId != null && defaultFilters != null) {
                ViewUtils.show(filterViews.filterIconView)
                filterHelper = FilterHelper(filterListener, defaultFilters, gameId).apply {
                    // Presets min_price from defaultMinPrices by game id. Games not in the map get
                    // "5".
                    updateFiltersAndRelatedChoices(requireContext(), mapOf("min_price" to (defaultMinPrices[gameId] ?: "5")), false)
                }
            } else {
                ViewUtils.hide(filterViews.filterIconView)
                filterHelper = FilterHelper(filterListener, emptyList(), gameId ?: PersistentConfig.currentGame)
            }
            updateDividerVisibility()

            // setting icon
            this@TrendingFrameFragment.filterHelper = filterHelper
            ViewUtils.setOnClick(filterViews.filterIconView) {
                PickerNavigator.openFilter(buffActivity, PickerNavigator.FilterArgs(
                    filterViews.filterIconView, filterHelper = filterHelper))
            }
            filterHelper.performSearch()
        }
    }

    /**
     * Shows the period view with newPeriod's label, binds its dropdown to the given list, then
     * selects newPeriod and applies filters.
     */
    private fun updatePeriod(periods: List<TrendingGoodsPeriodsResponse.Period>,
                             newPeriod: TrendingGoodsPeriodsResponse.Period) {
        val filterViews = binding.trendingGoodsFilterBarRoot
        ViewUtils.show(filterViews.timeIntervalView)
        updateDividerVisibility()

        filterViews.timeIntervalView.text = newPeriod.label
        ViewUtils.setOnClick(filterViews.timeIntervalView) {
            PopupHelper.showDropDown(buffActivity, items = periods, bindItem = { view, data, window ->
                val durationLabel = data.label
                val textView = view as TextView
                textView.text = durationLabel
                val current = durationLabel == filterViews.timeIntervalView.text
                val backgroundColorRes = when {
                    // Disabled periods are greyed out and unclickable; this check comes before the
                    // current-row check, so a disabled row is never highlighted as selected.
                    data.disabled -> R.color.colorUnavailableBackground
                    current -> R.color.colorSelectedBackground
                    else -> null
                }
                if (backgroundColorRes == null) {
                    textView.background = null
                } else {
                    view.setBackgroundColor(ContextColors.getColor(this, backgroundColorRes))
                }

                if (current) {
                    textView.setTextColor(ContextColors.getColor(this, R.color.colorTextNormal))
                    textView.isClickable = false
                } else if (data.disabled) {
                    textView.setTextColor(ContextColors.getColor(this, R.color.colorDisabled))
                    textView.isClickable = false
                } else {
                    textView.setTextColor(ContextColors.getColor(this, R.color.colorTextNormal))
                    ViewUtils.setOnClick(view) {
                        filterViews.timeIntervalView.text = data.label
                        // A click changes only the period; the value type stays the same.
                        currentPeriodKey = data.key
                        applyFilters()
                        // dismiss the popup after a short delay
                        ViewUtils.runDelayed(view, 200) {
                            window.dismiss()
                        }
                    }
                }
            }, anchor = filterViews.timeIntervalView, gravity = Gravity.START or Gravity.BOTTOM, fallbackGravity = Gravity.START or Gravity.TOP)
        }

        currentPeriodKey = newPeriod.key
        applyFilters()
    }

    /**
     * Picks the period list and default key for newType, then chooses a period. It keeps the
     * currently shown period label if that label is enabled in the new list, else uses the default
     * key, else the first enabled entry. For example, with "b" shown and the AMOUNT list [a, b],
     * "b" stays selected.
     */
    private fun updateType(newType: TrendingValueType, percentagePeriods: List<TrendingGoodsPeriodsResponse.Period>,
                           defaultPercentagePeriod: String, amountPeriods: List<TrendingGoodsPeriodsResponse.Period>,
                           defaultAmountPeriod: String) {
        val filterViews = binding.trendingGoodsFilterBarRoot
        val typeView = filterViews.trendingTypeView
        val periodView = filterViews.timeIntervalView
        typeView.text = newType.label
        // The label is read before updatePeriod overwrites the view text.
        val label = periodView.text.toString()
        val (defaultPeriodKey, periods) = when (newType) {
            TrendingValueType.PERCENTAGE -> {
                Pair(defaultPercentagePeriod, percentagePeriods)
            }
            TrendingValueType.AMOUNT -> {
                Pair(defaultAmountPeriod, amountPeriods)
            }
        }
        val period = periods.filter { !it.disabled }.let { list ->
             list.firstOrNull { it.label == label } ?: list.firstOrNull { it.key == defaultPeriodKey } ?: list[0]
        }
        this@TrendingFrameFragment.currentType = newType
        updatePeriod(periods, period)
    }

    override fun goTop() {
        // The child is read twice; each read is null-safe, so the call does nothing if the holder
        // is empty.
        if (contentFragment.getNullable()?.isGoTopActionReady() == true) contentFragment.getNullable()?.goTop()
    }

    override fun goTopWithRefresh() {
        if (contentFragment.getNullable()?.isGoTopActionReady() == true) contentFragment.getNullable()?.goTopWithRefresh()
    }

    override fun isAlreadyAtTop(): Boolean {
        return contentFragment.getNullable()?.isGoTopActionReady() == true && contentFragment.getNullable()?.isAlreadyAtTop() == true
    }

    override fun isGoTopActionReady(): Boolean {
        // Ready only after lazy init, while shown, and when the child is ready.
        return initialized && shown && contentFragment.getNullable()?.isGoTopActionReady() == true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = TrendingFrameBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        // Pairs with the registerReceiver call in onLazyInit.
        GameConfig.instance.unregisterReceiver(gameChangeReceiver)
        super.onDestroyView()
    }

    override fun onHidden() {
        super.onHidden()
        // Passes the hidden state to the child, if one exists.
        contentFragment.getNullable()?.notifyHidden()
    }

    override fun onLazyInit() {
        GameConfig.instance.registerReceiver(gameChangeReceiver)

        // Retry reruns the whole fetch for both value types.
        binding.loadingView.setOnRetryListener { launchOnUI { fetchFilterConfigs() } }
        launchOnUI { fetchFilterConfigs() }
    }

    override fun onLoggedIn() {
        super.onLoggedIn()
        // A login triggers a refetch, which waits for the block passed to runOnShown.
        runOnShown {
            launchOnUI { fetchFilterConfigs() }
        }
    }

    override fun onPageSettled(visible: Boolean) {
        super.onPageSettled(visible)

        // While the page is visible, the search popup's callback reapplies filters with the new
        // search text. When the page is not visible, the toolbar is reset for the current game.
        if (visible) toolbarHelper.bindSearchPopup(this) { applyFilters() } else toolbarHelper.updateToolbarForGame(this, PersistentConfig.currentGame)
    }

    override fun onShown() {
        super.onShown()
        // The child is notified only once it has been added, because it can exist in the holder
        // before bindPeriodSelector commits it.
        contentFragment.getNullable()?.let {
            if (it.isAdded) it.notifyShown()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.contentFrame.setPadding(0, 0, 0, 0)
        // Starts every new view with cleared filter state and a reset filter bar.
        resetFilters()
    }

    override fun refreshAtTop() {
        if (contentFragment.getNullable()?.isGoTopActionReady() == true) contentFragment.getNullable()?.refreshAtTop()
    }

    companion object {
        /**
         * Default min_price preset per game id, used in bindPeriodSelector.
         */
        private val defaultMinPrices = mapOf(
            "csgo" to "100",
            "dota2" to "5"
        )
    }
}
