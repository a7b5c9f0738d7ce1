/*
 * Shows the price history chart for one goods item, decoded from the fragment arguments, under a
 * buff tab and a steam tab. Loading runs through `loader`, which ends in `loadChartData`. That
 * method checks a cached permission set, requests filters and price points concurrently, and
 * normalises the points. It then hands them to `renderChart` and refreshes the time range picker,
 * style filter and price type switcher. The selected style filter is kept in step with the host
 * activity's filter registry: `notifyFilterChanged` pushes changes out, and
 * `restoreFilterSelection` applies changes pushed in. The price type and time range are persisted
 * in `PriceHistoryPreferences`.
 */
package app.pricehistory

import android.os.Bundle
import android.os.SystemClock
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import app.account.PriceChartRequests
import app.account.PriceChartRequests.Source
import com.netease.buff.databinding.PriceHistoryBinding
import delegates.bindView
import app.market.request.PriceHistoryRequest
import app.prefs.PriceHistoryPreferences
import util.DimensionUtils
import android.text.TextUtils
import util.getColor
import extensions.hide
import util.launchAsync
import app.util.setOnClickAction
import extensions.show
import extensions.withIOContext
import com.android.volley.VolleyError
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.formatter.IValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.netease.buff.account.model.UserMetaListResponse
import com.netease.buff.core.BaseFragment2
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.network.MessageResult
import com.netease.buff.market.activity.market.util.MarketFilterItem
import com.netease.buff.market.model.MarketGoods
import com.netease.buff.market_goods.network.response.PriceHistoryFiltersResponse
import com.netease.buff.market_goods.ui.marketGoods.MarketGoodsActivity
import app.endpoints.OkResult
import app.market.filter.MarketFilterManager as FilterChangeRegistry
import app.market.filter.MarketFilterManager
import app.market.filter.MarketPage
import app.market.related.FragmentIdHolder
import app.like.CurrencyFormatter
import app.resources.secondary.ResourceIdsH
import app.resources.secondary.ResourceIdsN
import prompt.PromptDialogs
import app.dialog.PromptTextFactory
import app.ui2.LineChartHelper
import app.ui2.PopupHelper
import chart.PriceAxisRenderer
import chart.PriceScale
import chart.TimeAxis
import chart.TimeAxisRenderer
import kotlinx.coroutines.CoroutineScope
import ui.dialog.HighlightTextFormatter
import ui.dialog.PageLoader
import java.util.Calendar
import java.util.LinkedHashMap

class PriceHistoryFragment : BaseFragment2(), FragmentIdHolder {

    companion object {
        /**
         * How long a successful permission fetch stays fresh before `checkPermissions` fetches
         * again: 10 * 60 * 1000 ms.
         */
        private const val PERMISSION_AVAILABLE_TIME_MILLIS = 10 * 60 * 1000L

        /**
         * Lives in the companion, so the freshness stamp is shared by every instance in the
         * process. It is measured on the `SystemClock.elapsedRealtime` clock.
         */
        private var lastPermissionCheckMillis = 0L

        /**
         * Null args fail `checkNotNull`, and a missing "d" entry throws
         * `IllegalArgumentException`. A payload that `fromJsonBytes` turns into null fails on the
         * `!!`.
         */
        fun parseGoodsFromArgs(args: Bundle?): MarketGoods {
            val arguments = checkNotNull(args) { "args should not be empty" }
            return arguments.getByteArray("d")?.let { MarketGoods.fromJsonBytes(it)!! } ?: throw IllegalArgumentException("mal-formatted goods data input")
        }

        /**
         * Stores the goods as JSON bytes under "d", the key `parseGoodsFromArgs` reads back. The
         * tab fragment id goes in through `writeFragmentId`.
         */
        fun newInstance(goods: MarketGoods, marketGoodsTabFragmentId: Long): PriceHistoryFragment {
            return PriceHistoryFragment().apply {
                val args = Bundle()
                args.putByteArray("d", goods.toJsonBytes())
                writeFragmentId(args, marketGoodsTabFragmentId)
                arguments = args
            }
        }
    }

    /**
     * `key` is the request parameter: "tag_ids" for asset tags, or the paint seed group name.
     * `category` is the key used in the shared filter map, and `display` is the label shown to the
     * user.
     */
    data class FilterItem(val key: String, val value: String, val display: String, val category: String?)

    internal var buffTabSelected = true
    internal lateinit var binding: PriceHistoryBinding

    /**
     * Decoded on first access, so `arguments` must already be set. `newInstance` guarantees this.
     */
    internal val goods: MarketGoods by lazy {
        parseGoodsFromArgs(arguments)
    }
    private val fragmentIdLazy: Long by lazy {
        readFragmentId(arguments)
    }
    internal var timeRange = PriceHistoryPreferences.timeRange
    internal var buffPriceType = resolveInitialPriceType()
    /**
     * The loader's views come from `binding`, so this is only usable after `onCreateView` has
     * assigned it.
     */
    internal val loader: PageLoader by bindView { ChartLoader(this, binding.loadingView, binding.emptyView, listOf(binding.chart, binding.caption)) }
    private var selectedTagNames: String? = null
    /**
     * Null when the goods offer no filter options. Otherwise index 0 holds a null entry ahead of
     * the real items.
     */
    private var filterItems: List<FilterItem?>? = null
    internal var selectedFilterItem: FilterItem? = null
    internal var pendingRefresh: Boolean = false
    private var hasSellMinPricePermission: Boolean = false
    internal var filterHost: MarketFilterManager? = null

    /**
     * Must run before anything reads `filterItems`. `onLazyInit` therefore calls it before
     * restoring any selection.
     */
    private fun buildFilterItems() {
        val items = mutableListOf<FilterItem>()
        val sections = mutableListOf<String>()
        // Only categories of type 1 are used. Items without an id are skipped, and a category's
        // name is listed only if at least one of its items was added.
        goods.historyFilterByAssetTags?.forEach { category ->
            if (category.type == 1) {
                var hasItem = false
                category.items.forEach { item ->
                    item.id?.let { id ->
                        items.add(FilterItem("tag_ids", id.toString(), item.display, item.category))
                        hasItem = true
                    }
                }
                if (hasItem) {
                    sections.add(category.name)
                }
            }
        }
        // Paint seed items use the seed name as both key and category, so they are matched in the
        // filter map by that name.
        goods.historyFilterByPaintSeed?.forEach { seed ->
            val category = seed.name
            seed.items?.forEach { value ->
                items.add(FilterItem(category, value.value, value.name, category))
            }
            // As with tags, a group name is listed only when it contributed items.
            if (!seed.items.isNullOrEmpty()) {
                sections.add(seed.name)
            }
        }
        selectedTagNames = TextUtils.join(" / ", sections)
        // Example: two tag items give [null, tagA, tagB]. No items at all leaves the list null,
        // which hides the style filter.
        filterItems = if (items.isEmpty()) null else items.toMutableList<FilterItem?>().apply { add(0, null) }
    }

    /**
     * Matches the persisted raw value against every `Period` entry. An unknown or missing value
     * falls back to `SELL_ORDER_MIN`.
     */
    private fun resolveInitialPriceType(): PriceHistoryRequest.Period {
        PriceHistoryPreferences.buffPriceTypeValue?.let { savedValue ->
            PriceHistoryRequest.Period.entries.forEach { period ->
                if (period.value == savedValue) {
                    return period
                }
            }
        }
        return PriceHistoryRequest.Period.SELL_ORDER_MIN
    }

    /**
     * Writes the preference only when the value actually changes.
     */
    private fun setBuffPriceType(value: PriceHistoryRequest.Period) {
        val oldValue = buffPriceType
        buffPriceType = value
        if (oldValue != value) {
            PriceHistoryPreferences.buffPriceTypeValue = value.value
        }
    }

    /**
     * The preference is written first, and null is stored as is.
     */
    private fun setTimeRange(value: Int?) {
        PriceHistoryPreferences.timeRange = value
        timeRange = value
    }

    /**
     * Refetches when any of the three per-game permission maps is missing, or when the last
     * success is older than `PERMISSION_AVAILABLE_TIME_MILLIS`. A failed fetch leaves the
     * timestamp untouched, so the next call retries.
     */
    private suspend fun checkPermissions(): Result<PermissionInfo> {
        val currentUser = UserMetaListResponse.UserMetaEditor
        val hasCachedPermissionData = currentUser.getSellMinPriceAvailablePermissionByGame() != null &&
                currentUser.getIsListingCountPermissionEnabledByGame() != null &&
                currentUser.getIsListingCountPermissionGrantedByGame() != null
        val permissionExpired = SystemClock.elapsedRealtime() - lastPermissionCheckMillis > PERMISSION_AVAILABLE_TIME_MILLIS
        if (!hasCachedPermissionData || permissionExpired) {
            when (val result = PriceChartRequests.fetch(
                Source.PRICE_CHART_SOURCE_SELL_MIN_PRICE,
                Source.PRICE_CHART_BUFF_SELLING_COUNT_ENABLED_NON_OVS,
                Source.PRICE_CHART_BUFF_SELLING_COUNT_PERMISSION_GRANTED_NON_OVS
            )) {
                is MessageResult -> return Result.failure(Throwable(result.message))
                is OkResult -> lastPermissionCheckMillis = SystemClock.elapsedRealtime()
            }
        }
        // Flags are looked up by `goods.game`. A missing map or entry counts as false.
        return Result.success(
            PermissionInfo(
                currentUser.getSellMinPriceAvailablePermissionByGame()?.get(goods.game) ?: false,
                currentUser.getIsListingCountPermissionEnabledByGame()?.get(goods.game) ?: false,
                currentUser.getIsListingCountPermissionGrantedByGame()?.get(goods.game) ?: false
            )
        )
    }

    /**
     * Call order matters. Permissions come first, because they decide the price type and whether
     * counts are kept. The filter request is then launched before the price request, so the two
     * run in parallel.
     */
    internal suspend fun loadChartData(scope: CoroutineScope, buffTab: Boolean) {
        val userPermissionInfo = checkPermissions().getOrElse { ex ->
            val message = ex.message!!
            // A permission failure is shown as a network error built from its message, and nothing
            // else is rendered.
            loader.showFailure(MessageResult.NetworkError(message, VolleyError(message)))
            return
        }

        hasSellMinPricePermission = userPermissionInfo.hasSellMinPricePermission
        // Without sell-min permission the type is forced to `BILL_ODER`, and `setBuffPriceType`
        // persists that choice.
        if (!userPermissionInfo.hasSellMinPricePermission) {
            setBuffPriceType(PriceHistoryRequest.Period.BILL_ODER)
        }

        // Counts are offered only on the buff tab with the module enabled.
        // `hasSellingCountPermissions` additionally needs the grant flag, and it also decides
        // whether counts are kept in the points.
        var showSellingCount = buffTab && userPermissionInfo.listingCountModuleEnabledNonOVS
        val hasSellingCountPermissions =
            if (buffTab && userPermissionInfo.listingCountModuleEnabledNonOVS) userPermissionInfo.listingCountPermissionGrantedNonOVS else false
        // A null source means the steam tab. `renderChart` picks the steam label from that null.
        val priceChartSource = if (buffTab) buffPriceType else null

        val chartFiltersDeferred = scope.launchAsync(FiltersLoader(this, buffTab))
        val priceChartResult = withIOContext(ResultLoader(this, buffTab, priceChartSource, hasSellingCountPermissions))
        val response = when (priceChartResult) {
            is MessageResult -> {
                loader.showFailure(priceChartResult)
                // Returning here leaves the filter request unawaited.
                return
            }
            is OkResult -> priceChartResult.data
        }
        val priceHistory = response.data

        val priceChartFiltersResult = chartFiltersDeferred.await()
        val priceChartFilters = when (priceChartFiltersResult) {
            is MessageResult -> {
                loader.showFailure(priceChartFiltersResult)
                return
            }
            is OkResult -> priceChartFiltersResult.data
        }.data

        // The time range reported by the server replaces the persisted one.
        setTimeRange(priceHistory.timeRange)
        val currency = CurrencyFormatter.currencyInfo
        val currencyRate = (if (buffTab) currency.buffRate else currency.steamRate)
        // A point needs at least two elements and a non-null time. The price is scaled by the
        // tab's currency rate and rounded through `DimensionUtils.roundCents`, then divided by
        // 100. For example, [t, null] is dropped, while [t, p, c] becomes [t, price] when there is
        // no count permission.
        val priceHistoryList = priceHistory.points.mapNotNull { point ->
            if (point.size >= 2 && point[0] != null) {
                val time = point[0]!!
                val price = point[1]?.let { DimensionUtils.roundCents(it * currencyRate) / 100.0 }
                val count = point.getOrNull(2)

                if (price != null || count != null) {
                    if (!hasSellingCountPermissions) listOf(time, price)
                    else listOf(time, price, count)
                } else null
            } else null
        }

        // Empty data still falls through to render the pickers below.
        if (priceHistoryList.isEmpty()) {
            loader.showEmpty()
        } else {
            loader.showContent()

            // Bill-order prices only offer the selling count when some point carries a count
            if (priceChartSource == PriceHistoryRequest.Period.BILL_ODER) {
                showSellingCount = showSellingCount && priceHistoryList.any { it.getOrNull(2) != null }
            }

            // Passed as the `sellingCountPermissionGranted` argument. It is true only when the
            // toggle is offered and the counts were kept in the points.
            val hasSellCountData = showSellingCount && hasSellingCountPermissions
            // The saved toggle state applies only when the user holds the count permission.
            val showSellingCountChecked = hasSellingCountPermissions && PriceHistoryPreferences.sellingCountShow

            renderChart(
                priceHistoryList,
                showSellingCount,
                hasSellCountData,
                showSellingCountChecked,
                currency.symbol,
                priceChartSource
            )
        }

        renderTimeRangePicker(priceChartFilters)
        renderBuffStyleFilter()
        updateBuffSwitcherVisibility()
    }

    private data class PermissionInfo(
        val hasSellMinPricePermission: Boolean,
        val listingCountModuleEnabledNonOVS: Boolean,
        val listingCountPermissionGrantedNonOVS: Boolean
    )

    /**
     * Parameters are positional. The caller's `hasSellCountData` arrives as
     * `sellingCountPermissionGranted`, and `showSellingCountChecked` arrives as
     * `sellingCountShowData`. It is re-run with the same points whenever the count toggle changes.
     */
    private fun renderChart(
        priceHistory: List<List<Double?>>,
        sellingCountFunctionEnabled: Boolean,
        sellingCountPermissionGranted: Boolean,
        sellingCountShowData: Boolean,
        currencySymbol: String,
        buffPriceType: PriceHistoryRequest.Period?
    ) {

        /**
         * `counts` may be null, which is why it is read with `?.` below.
         */
        val tsPriceCount = LineChartHelper.buildTsPriceCount(priceHistory, sellingCountShowData)
        val timestamps = tsPriceCount.tsList
        val prices = tsPriceCount.prices
        val counts = tsPriceCount.counts

        val priceValueInfoList = ArrayList<PriceHistoryChartPointInfo>(timestamps.size)
        val sellingCountValueInfoList = ArrayList<PriceHistoryChartPointInfo>(timestamps.size)
        getColor(ResourceIdsH.primary)
        getColor(ResourceIdsH.purpleE)

        /**
         * Each point gets one info object shared by two wrappers: index 0 for the price series and
         * 1 for the count series.
         */
        timestamps.forEachIndexed { index, timestamp ->
            val price = prices[index]
            val count = counts?.get(index)
            val label = getString(
                when (buffPriceType) {
                    PriceHistoryRequest.Period.BILL_ODER -> ResourceIdsN.priceTypeBillOrder
                    PriceHistoryRequest.Period.SELL_ORDER_MIN -> ResourceIdsN.priceTypeSellOrderMin
                    null -> ResourceIdsN.priceTypeSteam
                }
            )
            val chartXInfo = PriceHistoryChartXInfo(timestamp, price, count, label, currencySymbol)
            priceValueInfoList.add(PriceHistoryChartPointInfo(chartXInfo, 0))
            sellingCountValueInfoList.add(PriceHistoryChartPointInfo(chartXInfo, 1))
        }

        /**
         * Returns early when there are no timestamps, so nothing below runs on empty input.
         */
        val rangeMin = timestamps.minOrNull() ?: return
        val rangeMax = timestamps.maxOrNull() ?: return
        val tsData = TimeAxis(timestamps, 1000, 86_400_000L)
        val xValues = tsData.values

        val tsRange = tsData.range
        // maps the index in the compacted (non-null) list to the index in the full series
        val indexMap = LinkedHashMap<Int, Int>()
        val validPrices = ArrayList<Double>(prices.size)
        /**
         * Example: prices [null, 3.0, null, 5.0] give `validPrices` [3.0, 5.0] and `indexMap`
         * {0→1, 1→3}. Each entry then takes its x value and info from the full-series index.
         */
        prices.forEachIndexed { i, it ->
            if (it != null) {
                indexMap[validPrices.size] = i
                validPrices += it
            }
        }
        val priceScale = PriceScale(validPrices, 0.15f)
        val priceData = if (validPrices.isNotEmpty()) {
            // Reads `priceScale.values` by position, relying on it having one value per entry in
            // `validPrices`.
            val entryList = priceScale.values.mapIndexed { priceIndex, price ->
                val i = indexMap[priceIndex]!!
                val x = xValues[i]
                val y = priceValueInfoList[i]
                Entry(x, price, y)
            }
            LineDataSet(entryList, "")
        } else null
        /**
         * Cleared so the same map can be reused for the count series.
         */
        indexMap.clear()

        val valueFormatter = IValueFormatter { value, _, _, _ -> currencySymbol + DimensionUtils.formatNumber(value.toDouble()) }

        // x axis renderer
        val showYear = if (rangeMax != rangeMin) {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = rangeMin
            val startYear = calendar.get(Calendar.YEAR)
            calendar.timeInMillis = rangeMax
            calendar.get(Calendar.YEAR) - startYear >= 2
        } else {
            false
        }
        val xValueFormatter = IAxisValueFormatter { value, _ ->
            HighlightTextFormatter.format(tsData.toMillis(value), showYear, true, true)
        }

        //y price axis renderer
        val yLeftAxisRenderer = PriceAxisRenderer(binding.chart, priceScale)
        /**
         * Uses the renderer's cached price for a label when one exists, otherwise maps the axis
         * value back through the scale. A six-per-em space separates the symbol from the number.
         */
        val yLeftAxisFormatter = IAxisValueFormatter { value, _ ->
            val price = yLeftAxisRenderer.getCachedPrice(value) ?: priceScale.mapValueToPrice(value)
            "$currencySymbol\u2006${DimensionUtils.formatNumber(price)}"
        }
        binding.chart.setXAxisRenderer(TimeAxisRenderer(binding.chart, tsData, minIntervalMillis = 60_000L))

        //y count axis
        var validCounts: List<Long>? = null
        /**
         * The same compaction as for prices: `indexMap` maps positions in `countList` back to the
         * full series.
         */
        val countData = if (counts != null) {
            val countList = ArrayList<Long>(counts.size)
            counts.forEachIndexed { index, value ->
                if (value != null) {
                    indexMap[countList.size] = index
                    countList += value
                }
            }
            if (countList.isNotEmpty()) {
                // Set only when at least one count exists, so `countRange` stays null otherwise.
                validCounts = countList
                val entryList = countList.mapIndexed { idx, it ->
                    val i = indexMap[idx]!!
                    val x = xValues[i]
                    val y = sellingCountValueInfoList[i]
                    Entry(x, it.toFloat(), y)
                }
                LineDataSet(entryList, getString(ResourceIdsN.sellingCountLabel))
            } else null
        } else null

        if (sellingCountFunctionEnabled) {
            if (sellingCountPermissionGranted) {
                binding.showSellingCountClickableArea.show()
                binding.showSellingCount.show()
                // Taps on the larger clickable area toggle the checkbox. The checkbox's listener
                // then persists the choice and re-renders through `handleSellingCountChecked`.
                binding.showSellingCountClickableArea.setOnClickAction { binding.showSellingCount.toggle() }
                binding.showSellingCount.isChecked = sellingCountShowData
                // The listener is attached after `isChecked` is assigned, so that assignment does
                // not fire this new listener.
                val listener = SellingCountCheckedListener(this, priceHistory, sellingCountFunctionEnabled, sellingCountPermissionGranted, currencySymbol, buffPriceType)
                binding.showSellingCount.setOnCheckedChangeListener(listener)
            } else {
                // The toggle is visible but held unchecked. Tapping shows a prompt whose text
                // comes from the app config, and confirming runs `SellingCountPromptAction`.
                binding.showSellingCountClickableArea.show()
                binding.showSellingCount.show()
                binding.showSellingCount.isChecked = false
                binding.showSellingCountClickableArea.setOnClickAction {
                    val promptText = PersistentConfig.appConfigOrDefault.appDataConfig.priceHistory
                    val showMessage = PromptTextFactory.alertOrNull(promptText, this.resources)
                    PromptDialogs.alert(showMessage, this.requireContext(), onDismiss = {}, onConfirm = SellingCountPromptAction(this), lifecycleOwner = this)
                }
            }
        } else {
            binding.showSellingCountClickableArea.hide()
            binding.showSellingCount.hide()
        }

        /**
         * Clears any highlight and marker from the previous render before the new data sets are
         * installed.
         */
        binding.chart.setMarker(null)
        binding.chart.setDrawMarkers(false)
        binding.chartMarker.hide()
        binding.chart.highlightValues(arrayOf<Highlight>())
        /**
         * The count set, when present, comes before the price set in this list.
         */
        binding.chart.setOnChartValueSelectedListener(ChartSelectionListener(listOfNotNull(countData, priceData), this))

        val priceRange = priceScale.range
        /**
         * Spans the smallest to the largest count. It stays null when there are no counts.
         */
        val countRange = validCounts?.takeIf { it.isNotEmpty() }?.let { it.min().toFloat()..it.max().toFloat() }

        /**
         * The price axis gets strict bounds from 0 upward, alongside the range taken from the
         * price scale.
         */
        LineChartHelper.setupChart(
            chart = binding.chart, res = resources, dataSetForLeftAxis = priceData, dataSetForLeftAxisValueFormatter = valueFormatter,
            dataSetForRightAxis = countData, xRange = tsRange, xAxisFormatter = xValueFormatter, xAxisTextSize = 9.2f,
            leftAxisRange = priceRange,
            leftAxisFormatter = yLeftAxisFormatter, leftAxisRenderer = yLeftAxisRenderer,
            rightAxisRange = countRange, leftAxisStrictBounds = 0.0f..Float.MAX_VALUE, marker = binding.chartMarker
        )
    }

    /**
     * The caption shows the selected style filter's label, on the buff tab only.
     */
    private fun renderTimeRangePicker(data: PriceHistoryFiltersResponse.Data) {
        val selected = selectedFilterItem
        if (selected != null && buffTabSelected) {
            binding.caption.show()
            binding.caption.text = selected.display
        } else {
            binding.caption.hide()
        }

        val options = mutableListOf<PriceHistoryFiltersResponse.Option?>()
        data.options?.forEach { options.add(it) }
        // A non-blank hint adds a trailing null entry to the dropdown. As a result, the picker is
        // hidden only when there are neither options nor a hint.
        if (data.hint?.isNotBlank() == true) {
            options.add(null)
        }

        if (options.isEmpty()) {
            binding.timeRangePickerView.hide()
        } else {
            binding.timeRangePickerView.show()

            binding.timeRangePickerView.setOnClickAction {
                PopupHelper.showDropDown(buffActivity, items = options, bindItem = TimeRangeOptionBinder(data, this), anchor = binding.timeRangePickerView, gravity = Gravity.BOTTOM or Gravity.END, fallbackGravity = Gravity.TOP or Gravity.END)
            }
        }
    }

    /**
     * Hidden first, so it stays hidden on the steam tab. Shown only when `filterItems` is
     * non-null, which always includes the leading null entry.
     */
    internal fun renderBuffStyleFilter() {
        binding.buffStyleFilterView.hide()
        val items = filterItems
        if (buffTabSelected && items != null && items.isNotEmpty()) {
            binding.buffStyleFilterView.show()
            binding.buffStyleFilterView.setOnClickAction {
                PopupHelper.showDropDown(buffActivity, items = items, bindItem = BuffStyleOptionBinder(this), anchor = binding.buffStyleFilterView, gravity = Gravity.BOTTOM or Gravity.END, fallbackGravity = Gravity.TOP or Gravity.END)
            }
        }
    }

    /**
     * Writes a "filter all" entry with a null value under the item's category, or under its key
     * when the category is null. This clears the selection for that slot.
     */
    fun putFilterItem(filterItems: MutableMap<String, MarketFilterItem>, filterItem: FilterItem) {
        val category = filterItem.category
        val defaultValue = MarketFilterItem(null, getString(ResourceIdsN.filterAll))
        if (category != null) {
            filterItems[category] = defaultValue
        } else {
            filterItems[filterItem.key] = defaultValue
        }
    }

    /**
     * Sends the current selection under its category, or under its key when the category is null.
     * When a previous selection was cleared, the old slot is reset instead. Does nothing if there
     * is no host.
     */
    fun notifyFilterChanged(broadcast: Boolean, oldSelectedTag: FilterItem?) {
        val newFilters = mutableMapOf<String, MarketFilterItem>()
        selectedFilterItem?.let { selected ->
            selected.category?.let {
                newFilters[it] = MarketFilterItem(selected.value, selected.display)
            } ?: run {
                newFilters[selected.key] = MarketFilterItem(selected.value, selected.display)
            }
        }
        if (oldSelectedTag != null && selectedFilterItem == null) {
            putFilterItem(newFilters, oldSelectedTag)
        }
        val host = filterHost
        host?.syncFilters(host.sessionId, goods.game, MarketPage.MARKET_PRICE_HISTORY, newFilters, broadcast = broadcast)
    }

    /**
     * Applies the first filter that differs from the current selection and stops there. Tag items
     * are compared by display name under their category, and other items by value under their key.
     * Unless `onlyUpdateChoice` is set, a change re-renders the filter and restarts loading.
     */
    fun restoreFilterSelection(filters: Map<String, MarketFilterItem>, onlyUpdateChoice: Boolean = false) {
        val items = filterItems
        if (items != null && items.isNotEmpty()) {
            val oldFilterTag = selectedFilterItem
            for (option in filterItems!!) {
                if (option == null) {
                    continue
                }
                if (option.key == "tag_ids") {
                    if (filters.containsKey(option.category)) {
                        val name = filters[option.category]!!.name
                        if (name != oldFilterTag?.display) {
                            // Leaves the selection null when no tag item has that display name.
                            selectedFilterItem = filterItems?.firstOrNull { it?.key == "tag_ids" && it.display == name }
                            if (!onlyUpdateChoice) {
                                renderBuffStyleFilter()
                                loader.startLoading()
                            }
                            return
                        }
                    }
                    // A tag item whose category is absent or unchanged is skipped, and the loop
                    // moves to the next option.
                    continue
                }
                if (!filters.containsKey(option.key)) {
                    continue
                }
                val value = filters[option.key]!!.value
                if (value == oldFilterTag?.value) {
                    continue
                }
                // As with tags, the selection becomes null if no item carries that key and value.
                selectedFilterItem = filterItems?.firstOrNull { it?.key == option.key && it.value == value }
                if (!onlyUpdateChoice) {
                    renderBuffStyleFilter()
                    loader.startLoading()
                }
                break
            }
        } else {
            binding.buffStyleFilterView.hide()
        }
    }

    private fun updateBuffSwitcherVisibility() {
        // Hidden on the steam tab and for users without sell-min permission. For those users,
        // `loadChartData` has already fixed the type to `BILL_ODER`.
        if (!buffTabSelected || !hasSellMinPricePermission) {
            binding.buffPriceTypeSwitcher.hide()
            return
        }

        binding.buffPriceTypeSwitcher.show()
        binding.buffPriceTypeSwitcher.setOnClickAction {
            // Only the two buff price types are offered. Choosing one is handled by
            // `OptionBinder`.
            PopupHelper.showDropDown(buffActivity, items = listOf(PriceHistoryRequest.Period.BILL_ODER, PriceHistoryRequest.Period.SELL_ORDER_MIN), bindItem = OptionBinder(this), anchor = binding.buffPriceTypeSwitcher, gravity = Gravity.BOTTOM or Gravity.END, fallbackGravity = Gravity.TOP or Gravity.END)
        }
    }

    /**
     * Persists the toggle state, then re-renders from the points already loaded, without a new
     * request.
     */
    fun handleSellingCountChecked(priceHistory: List<List<Double?>>, showSellingCount: Boolean, hasSellingCountPermissions: Boolean, currencySymbol: String, priceType: PriceHistoryRequest.Period?, button: CompoundButton, isChecked: Boolean) {
        PriceHistoryPreferences.sellingCountShow = isChecked
        renderChart(priceHistory, showSellingCount, hasSellingCountPermissions, isChecked, currencySymbol, priceType)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // `binding` is assigned here. Members that read it, such as `loader`, must not be touched
        // earlier.
        binding = PriceHistoryBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override val fragmentId get() = fragmentIdLazy

    override fun onDestroyView() {
        // Unregisters the same lazily created instance that `onViewCreated` registered.
        FilterChangeRegistry.unregister(itemListener)
        super.onDestroyView()
    }

    /**
     * `buildFilterItems` has to run first, because the selection restore below reads
     * `filterItems`.
     */
    override fun onLazyInit() {
        buildFilterItems()
        val host = (buffActivity as? MarketGoodsActivity)?.linkProvider
        filterHost = host
        val filters = host?.filters ?: mapOf()
        // Restores a selection only when some item's category already appears in the host's
        // filters. `onlyUpdateChoice` = true sets the choice without reloading.
        filterItems?.find { it?.category?.let { c -> c in filters } == true }?.let {
            restoreFilterSelection(filters, true)
        }
        if (goods.buffPriceChartEnabled) {
            // Selects the initial tab by simulating a click, which goes through the `TabSelector`
            // attached in `onViewCreated`.
            binding.buffPriceHistory.callOnClick()
            binding.buffPriceHistory.show()
            binding.steamPriceHistory.show()
        } else {
            binding.steamPriceHistory.callOnClick()
        }
        binding.emptyView.attachTo(this)
    }

    override fun onLoggedIn() {
        super.onLoggedIn()
        loader.startLoading()
    }

    override fun onShown() {
        super.onShown()
        // A refresh flagged while hidden is consumed once, the next time the fragment is shown.
        if (pendingRefresh) {
            pendingRefresh = false
            loader.startLoading()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.root.setPadding(0, 0, 0, 0)

        val itemsTab = listOf(binding.buffPriceHistory, binding.steamPriceHistory)
        itemsTab.forEach { tabView ->
            val listener = TabSelector(tabView, this, binding, itemsTab)
            tabView.setOnClickAction(listener)
        }
        FilterChangeRegistry.register(itemListener)
    }

    /**
     * Lazy, so registration and unregistration use the same listener object.
     */
    private val itemListener by lazy { FilterChangeListener(this) }
}
