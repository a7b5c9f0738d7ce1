/*
 * Lets the user buy several listings of one market item at once. It loads the item from the id in
 * its launch intent, builds filter panels, and takes a maximum unit price and a quantity. Leaving
 * the price field, retry taps and the initial load call queryMarketItems. That method either
 * reuses a cached sell-order response or starts a coroutine that fetches sell orders, fetching
 * free backpack slots first for games outside the P2P batch list. The show methods drop responses
 * whose price or filter label no longer match the screen, and updateAveragePriceLimit stores the
 * matching orders for the bottom bar and the buy button. goods must be loaded before eligibility,
 * filters or queries are read, so updateGoodsUi runs only after fetchMarketGoods succeeds.
 */
package com.netease.buff.market.activity.market.batchBuy

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.view.View
import launchargs.BatchBuyActivityArgs as BatchBuyDetailArgs
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.CoreServices
import com.netease.buff.core.model.StringOrNullMapContainer
import com.netease.buff.core.network.MessageResult
import com.netease.buff.market.model.AssetTag
import com.netease.buff.market.model.MarketGoods
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.network.response.BackpackResponse
import com.netease.buff.market.network.response.MarketGoodsInfoResponse
import com.netease.buff.market.network.response.MarketGoodsSellOrderResponse
import com.netease.buff.market.search.MarketFilterBarView
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.market.search.model.FadeRange
import com.netease.buff.market.search.model.GameFilters
import com.netease.buff.market.search.model.toRequestFilters
import com.netease.buff.market.search.model.FilterCategoryConfig
import com.netease.ps.sparrow.activity.ActivityLaunchable
import app.like.CurrencyFormatter
import app.like.bindConvertedPriceHint
import app.drawable2.TagDrawable
import extensions.appendSpan
import extensions.appendSpans
import extensions.asLaunchable
import extensions.asyncIO
import utils.click
import extensions.getColorCompat
import extensions.dimen
import extensions.getDrawableCompat
import extensions.hide
import extensions.hideKeyboard
import kotlinx.coroutines.launch
import extensions.loadImage
import extensions.setStartDrawable
import extensions.shake
import extensions.show
import extensions.showRoot
import util.toCents
import util.toDoubleOr
import extensions.toPriceString
import app.market.filterconfig.PaintWearRange
import kotlinx.coroutines.Job
import kotlin.math.min
import listener.ClickListener
import app.pay.PayUtils
import app.pay.TradePage
import com.netease.buff.R
import app.endpoints.OkResult
import app.listing.router.PickerNavigator
import ui.dialog.DialogBuilderHelper
import ui.dialog.HighlightTextFormatter
import ui.dialog.FormEncoder as JsonIO
import ui.dialog.KeyboardHeightHelper
import ui.dialog.PriceInputFilter
import order.OrderMode as DeliveryMethod
import currency.formatCurrency
import price.PriceFormatter
import com.netease.buff.databinding.BatchBuyActivityBinding

class BatchBuyActivity : BuffActivity() {

    lateinit var binding: BatchBuyActivityBinding

    /**
     * Assigned only when fetchMarketGoods succeeds; isEligibleForBatchBuy, updateFilters and the
     * buy button read it, so none of them may run earlier.
     */
    lateinit var goods: MarketGoods

    /**
     * Set in updateFilters when side filters exist; its current filters form part of the cache key
     * and its display label is the staleness check in the show methods, so it must be assigned
     * before the first query.
     */
    var filterHelper: FilterHelper? = null

    var secondFilterHelper: FilterHelper? = null

    /**
     * Set when a filter picker is opened; onActivityResult then turns the filter action button
     * back into the inactive arrow.
     */
    var filterApplied = false

    /**
     * Free backpack slots (capacity minus used), fetched once for non-P2P games and reused until
     * clearState; a value of 0 or less stops the query as inventory full.
     */
    var requestCount: Int? = null

    /**
     * Orders within the last queried price, sorted by SellOrderPriceComparator; the buy button
     * takes the first N of them.
     */
    var sellOrders: List<SellOrder>? = null

    /**
     * Price the stored sellOrders were filtered with; it is compared in cents with the field to
     * decide whether the totals and buying are current.
     */
    var price: Double? = null

    /**
     * True while a query coroutine runs; the buy button refuses to proceed, and a new query
     * cancels the running job.
     */
    var queryInFlight = false

    var queryJob: Job? = null

    /**
     * Read on first access from the "d" extra written by start; a launch without that extra throws
     * from the non-null assertion.
     */
    private val goodsIdLazy = lazy { intent.getStringExtra("d")!! }

    private val goodsId: String
        get() = goodsIdLazy.value

    /**
     * Decodes the "f" extra, a JSON StringOrNullMapContainer written by start. A null decode
     * result yields an empty map, while a missing extra throws.
     */
    private val relatedFiltersLazy = lazy {
        val json = intent.getStringExtra("f")!!
        val container = JsonIO.converter().fromJson(json, StringOrNullMapContainer::class.java, false, false)
        container?.map ?: emptyMap()
    }

    val relatedFilters: Map<String, String>
        get() = relatedFiltersLazy.value

    /**
     * Needs goods to be loaded. The first result is cached for the activity's lifetime and chooses
     * the P2P multi-order mode over the backpack-limited mode.
     */
    private val isEligibleLazy = lazy {
        CoreServices.settings().appConfig().p2pBatchBuyGames().contains(goods.game)
    }

    val isEligibleForBatchBuy: Boolean
        get() = isEligibleLazy.value

    var baseFilters: Map<String, String> = emptyMap()

    var extraFilters: Map<String, String> = emptyMap()

    private val priceTextWatcherLazy = lazy { ErrorClearingWatcher(this) }

    internal val priceTextWatcher: ErrorClearingWatcher
        get() = priceTextWatcherLazy.value

    private val buyerFilterLazy = lazy { PrimaryFilterListener(this) }

    internal val buyerFilterSource: PrimaryFilterListener
        get() = buyerFilterLazy.value

    private val sellerFilterLazy = lazy { SecondaryFilterListener(this) }

    internal val sellerFilterSource: SecondaryFilterListener
        get() = sellerFilterLazy.value

    /**
     * Builds a new map on each read; when both maps have a key, the extraFilters value wins
     * because it is put last.
     */
    val allFilters: Map<String, String>
        get() = mutableMapOf<String, String>().apply {
            putAll(this@BatchBuyActivity.baseFilters)
            putAll(this@BatchBuyActivity.extraFilters)
        }
    /**
     * Null when the price field is empty or not a number; the show methods compare it with the
     * price a response was requested for, so stale results are dropped.
     */
    val priceInput: Double?
        get() {
            val input = binding.buyPriceEdit.text.toString()
            return input.toDoubleOrNull()
        }

    // Cached sell order responses are reused for this many milliseconds.
    private val cacheTimeoutMs = 20 * 1000

    /**
     * The three caches share the key built in queryMarketItems (trade pages plus encoded filters):
     * the response, the price it was fetched for, and its elapsedRealtime timestamp.
     */
    var responseCache = mutableMapOf<String, MarketGoodsSellOrderResponse>()

    var priceCache = mutableMapOf<String, Double>()

    var timestampCache = mutableMapOf<String, Long>()

    /**
     * Converts display filter pairs into request parameters using the search filter config from
     * app settings; the result goes to the pay preview.
     */
    fun buildSearchFilterMap(searchFilters: Map<String, String>): Map<String, Any> {
        return toRequestFilters(CoreServices.settings().appConfig().searchFilterConfig(), searchFilters)
    }

    /**
     * Returns the sum, not the mean, of the first count prices; callers divide by count for the
     * average. Each price is converted to cents, and unreadable ones count as 0, so "1.10" and
     * "2.05" give 110 + 205 = 315 cents, returned as 3.15. subList throws if count exceeds the
     * list size.
     */
    fun calcAveragePrice(items: List<SellOrder>, count: Int): Double {
        val selected = items.subList(0, count)
        val totalCents = selected.map { it.price.toDoubleOr(0.0).toCents() }.sum()
        return totalCents / 100.0
    }

    /**
     * Drops the backpack slot count, all three caches and the stored result, so the next query
     * fetches both the backpack and the sell orders again.
     */
    fun clearState() {
        requestCount = null
        responseCache.clear()
        priceCache.clear()
        timestampCache.clear()
        sellOrders = null
        price = null
    }

    /**
     * Acts only while the button is clickable, so repeated calls change nothing; turns the
     * clear-filter button back into a tinted arrow that ignores taps.
     */
    fun resetFilterButton() {
        if (binding.filterActionButton.isClickable) {
            val drawable = getDrawableCompat(R.drawable.ic_filter_arrow)
            drawable.setTint(getColorCompat(R.color.accent))
            binding.filterActionButton.setImageDrawable(drawable)
            binding.filterActionButton.isClickable = false
            binding.filterActionButton.background = null
        }
    }

    /**
     * Used for games outside the P2P list, where the quantity is bounded by free backpack slots. A
     * response is ignored when the price field or the filter label has changed since the request,
     * and nothing is shown until requestCount is known.
     */
    fun showSingleOrderResult(price: Double?, searchFilters: String, response: MarketGoodsSellOrderResponse) {
        if (price != priceInput) {
            return
        }
        val currentFilters = filterHelper?.getFilterPageDisplayName(this@BatchBuyActivity, true) ?: ""
        if (searchFilters != currentFilters) {
            return
        }
        val count = requestCount
        if (count != null) {
            // Counts orders that have a readable price at or below the requested price; with no
            // price, every order with a readable price counts.
            val countWithinLimit = response.data.items.count {
                val orderPrice = it.price.toDoubleOrNull()
                orderPrice != null && (price == null || orderPrice <= price)
            }
            binding.marketItemCounter.show()
            // Example: 5 free slots and 8 matching orders show the limited message and cap the
            // quantity at 5; 10 slots and 3 orders show 3 and cap at 3; 0 slots show the
            // inventory-full text.
            binding.marketItemCounter.text = if (count == 0) {
                HighlightTextFormatter.format(getString(R.string.batch_buy_count_inventory_full, countWithinLimit))
            } else if (count in 1..(countWithinLimit - 1)) {
                getString(R.string.batch_buy_count_limited, countWithinLimit, count)
            } else {
                getString(R.string.batch_buy_count, countWithinLimit)
            }
            updateAveragePriceLimit(price, min(count, countWithinLimit), response.data.items)
        }
    }

    /**
     * Shows the failure text and turns the counter into a retry button; queryMarketItems makes it
     * unclickable again when it starts. Only the price is checked for staleness here.
     */
    fun showNoOrdersResult(price: Double?) {
        if (price != priceInput) {
            return
        }
        binding.marketItemCounter.show()
        binding.marketItemCounter.text = getString(R.string.batch_buy_query_failed)
        binding.marketItemCounter.setOnClickListener(object : ClickListener() {
            override fun onViewClick(view: View) {
                refreshMarketItems()
            }
        })
    }

    /**
     * For P2P-eligible games. After the same price and filter-label checks as the single-order
     * path, the quantity cap is the number of matching orders, limited by the configured batch
     * maximum.
     */
    fun showMultipleOrdersResult(
        price: Double?,
        searchFilters: String,
        response: MarketGoodsSellOrderResponse,
        responsePriceLimit: Double?
    ) {
        if (price != priceInput) {
            return
        }
        val currentFilters = filterHelper?.getFilterPageDisplayName(this@BatchBuyActivity, true) ?: ""
        if (searchFilters != currentFilters) {
            return
        }
        val countWithinLimit = response.data.items.count {
            val orderPrice = it.price.toDoubleOrNull()
            orderPrice != null && (price == null || orderPrice <= price)
        }
        // Example: 60 matching orders with a configured maximum of 50 give 50.
        val count = min(countWithinLimit, CoreServices.settings().appConfig().batchBuyConfig().maxCount())
        binding.marketItemCounter.show()
        binding.marketItemCounter.text = getString(R.string.batch_buy_count, count)
        updateAveragePriceLimit(price, count, response.data.items)
    }

    /**
     * Shared last step of both result paths: it clamps the count field, records the usable orders
     * and their price, and refreshes the bottom bar.
     */
    fun updateAveragePriceLimit(price: Double?, countLimit: Int, sellOrders: List<SellOrder>) {
        binding.buyCountEdit.text.toString().toIntOrNull().let { input ->
            val count = input ?: 0
            // An empty or non-numeric count is treated as 0 and left unchanged; only a larger
            // value is rewritten to the limit, with the cursor moved to its end.
            if (count > countLimit) {
                val limitText = countLimit.toString()
                binding.buyCountEdit.setText(limitText)
                binding.buyCountEdit.setSelection(limitText.length)
            }
        }
        // Replaces every filter on the count field, including those set in updateGoodsUi, with a
        // single LengthLimitFilter built from countLimit.
        binding.buyCountEdit.filters = arrayOf<InputFilter>(HighlightTextFormatter.LengthLimitFilter(countLimit))
        // This reads as (readable price and price set and order within it) or price is null. With
        // no price every order is kept, even unreadable ones; with a price, only readable orders
        // at or below it remain.
        this.sellOrders = sellOrders.filter {
            val orderPrice = it.price.toDoubleOrNull()
            orderPrice != null && price != null && orderPrice <= price || price == null
        }.sortedWith(SellOrderPriceComparator())
        this.price = price
        updateAveragePrice()
    }

    fun refreshMarketItems() {
        queryMarketItems(priceInput)
    }

    /**
     * Shows totals only when the stored result was queried for the price now in the field. Prices
     * are compared in cents, so 1.5 and 1.50 match. Otherwise only the total is blanked, and the
     * average keeps its last text.
     */
    fun updateAveragePrice() {
        val sellOrders = sellOrders
        val currentPrice = priceInput
        if (price?.toCents() == currentPrice?.toCents() && sellOrders != null) {
            binding.bottomBar.totalPrice.text = getString(R.string.price_placeholder)
            binding.bottomBar.averagePrice.text = getString(R.string.price_placeholder)
            // subList in calcAveragePrice needs this count to be no more than the number of stored
            // orders; updateAveragePriceLimit clamps the field's text to a limit no greater than
            // that.
            val count = binding.buyCountEdit.text.toString().toIntOrNull() ?: 0
            val price = calcAveragePrice(sellOrders, count)
            if (count == 0) {
                binding.bottomBar.averagePrice.hide()
                binding.bottomBar.averagePriceLabel.hide()
            } else {
                binding.bottomBar.averagePrice.show()
                binding.bottomBar.averagePriceLabel.show()
            }
            // A zero total, for example when every selected price is unreadable, shows
            // placeholders instead of an amount. Example: a total of 3.15 over 2 items shows 3.15
            // and an average of 1.575 as formatted by formatCurrency.
            if (price == 0.0) {
                binding.bottomBar.totalPrice.text = getString(R.string.price_placeholder)
                binding.bottomBar.averagePrice.text = getString(R.string.price_placeholder)
            } else {
                binding.bottomBar.totalPrice.text = formatCurrency(price)
                if (count != 0) {
                    binding.bottomBar.averagePrice.text = formatCurrency(price / count)
                }
            }
        } else {
            binding.bottomBar.totalPrice.text = getString(R.string.price_placeholder)
        }
    }

    /**
     * Entry point for every lookup. P2P-eligible games query only the manual P2P trade page; other
     * games query the auto and manual pages. A zero price clears the counter and queries nothing,
     * and a null price always misses the cache and fetches.
     */
    fun queryMarketItems(price: Double?) {
        val tradePages = if (isEligibleForBatchBuy) {
            listOf(DeliveryMethod.MANUAL_P2P)
        } else {
            listOf(DeliveryMethod.AUTO, DeliveryMethod.MANUAL)
        }
        // Turns off the retry click that showNoOrdersResult may have installed.
        binding.marketItemCounter.isClickable = false
        // Blanks the total right away when the field no longer matches the stored price, before
        // any response arrives.
        updateAveragePrice()
        if (price == 0.0) {
            binding.marketItemCounter.text = ""
            return
        }
        val tradePage = tradePages.joinToString(",") { it.value }
        val filterString =
            filterHelper?.getCurrentFilters()?.map { Uri.encode(it.key) + "=" + Uri.encode(it.value) }?.joinToString("&")
        // The key is the comma-joined trade page values, a tab, and the URL-encoded filter pairs
        // joined with &; without a filter helper the second part becomes the text null.
        val cacheKey = arrayOf(tradePage, filterString).joinToString("\t")
        // A hit needs a cached response and price, a new price no higher than the cached one, and
        // an entry younger than cacheTimeoutMs, so raising the price always fetches again.
        fun isCacheValid(): Boolean {
            val cachedResponse: MarketGoodsSellOrderResponse = responseCache[cacheKey] ?: return false
            val cachedPrice: Double = priceCache[cacheKey] ?: return false
            if (price == null || !(price <= cachedPrice)) {
                return false
            }
            val startTime = timestampCache[cacheKey] ?: return false
            if (SystemClock.elapsedRealtime() - startTime >= cacheTimeoutMs) {
                return false
            }
            // A partial result can only be reused if it already reaches above the new price
            // or was fetched for the same price.
            if (cachedResponse.data.items.size != cachedResponse.data.totalCount) {
                // Example: a cached query at 10.00 returned 50 of 120 orders, the most expensive
                // at 8.50. A new price of 9.00 fetches again, because 8.50 is not above 9.00 and
                // the prices differ; a price of 8.00 reuses the entry.
                val maxPrice = cachedResponse.data.items.maxByOrNull { it.price.toDoubleOr(0.0) }
                    ?.price
                    ?.toDoubleOrNull() ?: 0.0
                if (!(maxPrice > price) && cachedPrice.toCents() != price.toCents()) {
                    return false
                }
            }
            return true
        }
        // A hit passes the current filter label, so the staleness checks in the show methods pass;
        // the P2P path also receives the cached price.
        if (isCacheValid()) {
            val response: MarketGoodsSellOrderResponse = responseCache[cacheKey]!!
            val currentFilters =
                filterHelper?.getFilterPageDisplayName(this@BatchBuyActivity, true) ?: ""
            if (isEligibleForBatchBuy) {
                showMultipleOrdersResult(price, currentFilters, response, priceCache[cacheKey]!!)
            } else {
                showSingleOrderResult(price, currentFilters, response)
            }
        } else {
            binding.marketItemCounter.text = getString(R.string.batch_buy_querying)
            // Only one lookup runs at a time: the previous job is cancelled, so an older response
            // cannot overwrite a newer one.
            if (queryInFlight) {
                queryJob?.cancel()
            }
            queryInFlight = true
            // Filter label at request time; if the filters change before the response arrives, the
            // show methods drop the response.
            val queryFilters = filterHelper?.getFilterPageDisplayName(this@BatchBuyActivity, true) ?: ""
            queryJob = launch {
                val targetCount: Int
                // Target count is the configured batch maximum for P2P games; otherwise it is the
                // free backpack slots, fetched on the first query and stored in requestCount.
                if (isEligibleForBatchBuy) {
                    targetCount = CoreServices.settings().appConfig().batchBuyConfig().maxCount()
                } else {
                    val count = requestCount
                    targetCount = if (count != null) {
                        count
                    } else {
                        val backpackResult = asyncIO {
                            FetchBackpackCoroutine(this@BatchBuyActivity).invoke()
                        }.await()
                        when (backpackResult) {
                            is MessageResult<*> -> {
                                toastLong(backpackResult.message)
                                showNoOrdersResult(price)
                                queryInFlight = false
                                return@launch
                            }
                            is OkResult<*> -> {
                                val pagination = (backpackResult.data as BackpackResponse).page
                                // Example: capacity 1000 with 995 used gives 5, which also caps
                                // how many sell orders are requested.
                                val result = pagination.capacity - pagination.usedCount
                                requestCount = result
                                result
                            }
                        }
                    }
                }
                // A full backpack ends the query here with a toast and the failure text, and no
                // sell orders are fetched.
                if (!isEligibleForBatchBuy && targetCount <= 0) {
                    toastLong(getString(R.string.batch_buy_inventory_full))
                    showNoOrdersResult(price)
                    queryInFlight = false
                } else {
                    when (val sellOrderResult = asyncIO {
                        FetchSellOrdersCoroutine(
                            this@BatchBuyActivity,
                            tradePages,
                            price,
                            targetCount
                        ).invoke()
                    }.await()) {
                        is MessageResult<*> -> {
                            toastLong(sellOrderResult.message)
                            showNoOrdersResult(price)
                            queryInFlight = false
                        }
                        is OkResult<*> -> {
                            val response = sellOrderResult.data as MarketGoodsSellOrderResponse
                            // The response is written only when nothing is cached, the new price
                            // is at or above the cached one, or the entry is older than
                            // cacheTimeoutMs. Example: a fresh entry for 10.00 stays when a 9.00
                            // response arrives, and a 12.00 response replaces it. A null price
                            // stores the response and timestamp but leaves priceCache unchanged.
                            val cache = priceCache[cacheKey]
                            val startTime = timestampCache[cacheKey]
                            if (cache == null || startTime == null || price != null && cache <= price || SystemClock.elapsedRealtime() - startTime > cacheTimeoutMs) {
                                responseCache[cacheKey] = response
                                price?.let { priceCache[cacheKey] = it }
                                timestampCache[cacheKey] = SystemClock.elapsedRealtime()
                            }
                            // Uses the label captured when the request started, not the current
                            // one.
                            val currentFilters =
                                queryFilters
                            if (isEligibleForBatchBuy) {
                                showMultipleOrdersResult(price, currentFilters, response, price)
                            } else {
                                showSingleOrderResult(price, currentFilters, response)
                            }
                            queryInFlight = false
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null when there are no choices, when any choice is not a two-value pair, or when the
     * range is missing or not two values. Otherwise each kept entry runs from the range's lower
     * bound to the choice's upper bound, and an entry ending at the range's upper bound is
     * skipped. Example: range [0.0, 1.0] and choices [0.0, 0.07], [0.07, 0.15], [0.15, 1.0] give
     * [0.0, 0.07] and [0.0, 0.15].
     */
    fun filterPaintWearChoices(paintWearChoices: List<List<Double>>?, paintWearRange: List<Double>?): List<List<Double>>? {
        var result: MutableList<List<Double>>? = null
        if (paintWearChoices != null) {
            if (!paintWearChoices.all { it.size == 2 }) {
                return null
            }
            if (paintWearRange != null && paintWearRange.size == 2) {
                result = ArrayList()
                for (element in paintWearChoices) {
                    val childMin = paintWearRange[0]
                    val childMax = element[1]
                    if (childMin == paintWearRange[0] && childMax == paintWearRange[1]) {
                        continue
                    }
                    result.add(mutableListOf(childMin, childMax))
                }
            }
        }
        return result
    }

    /**
     * Builds the side filter panel and the secondary panel shown in payMethodFilterContainer from
     * the goods data, wires their pickers, and sets the dividers. It must run before the first
     * query, because the cache key and the staleness checks read filterHelper.
     */
    private fun updateFilters(goods: MarketGoods) {
        val game = goods.game
        val assetTags: List<AssetTag>? = goods.assetTags
        val paintSeedFilters = goods.paintSeedFilters
        val patchFilter = if (goods.goodsInfo.showPatchFilter) FilterHelper.getPatchFilter(goods.game) else null
        val stickerFilter =
            if (goods.goodsInfo.showStickerFilter) FilterHelper.getStickerCharmFilter(goods.game, true) else null
        // A null result from filterPaintWearChoices becomes a null choice list, not an empty one.
        val paintWearList = filterPaintWearChoices(goods.paintWearChoices, goods.paintWearRange)?.map {
            PaintWearRange.RangeItem(it)
        }?.toMutableList()
        val primaryFiltersList = MarketFilterBarView.createSideFilters(
            game = game,
            assetTags = assetTags,
            paintSeedFilters = paintSeedFilters,
            patchFilters = patchFilter,
            stickerFilters = stickerFilter,
            paintWearChoices = paintWearList,
            paintWearRange = goods.paintWearRange,
            showPaintWearRangeNameInFilterBar = true,
            showNameTag = goods.canSearchByNameTag,
            showESports = goods.goodsInfo.showESports,
            fadeConfig = FadeRange.Config.fromGoods(goods),
            showFadeRangeNameInFilterBar = true,
            showPayMethods = false,
            showPriceRangeIfMetaphysicsExists = false,
            supportCharm = goods.supportCharm
        ).filterCategoryWrappers.toMutableList()
        if (primaryFiltersList.isNotEmpty()) {
            binding.divider1.show()
            binding.filterContainer.show()
            binding.filterDivider1.show()
            // The paint wear range filter is shown first.
            val paintWearRangeIndex = primaryFiltersList.indexOfFirst {
                it.config.filterType == FilterCategoryConfig.Type.PAINT_WEAR_RANGE
            }
            if (paintWearRangeIndex != -1) {
                primaryFiltersList.add(0, primaryFiltersList.removeAt(paintWearRangeIndex))
            }
            val primaryFilterHelper =
                FilterHelper(buyerFilterSource, primaryFiltersList, goods.game).apply {
                    filterHelper = this
                }
            binding.filterTitle.text = getString(R.string.filter_title)
            // With no related filters passed in, the action button is set to the inactive arrow.
            // Otherwise it becomes a clear button, and the related filters are applied to the
            // helper.
            if (relatedFilters.isEmpty()) {
                resetFilterButton()
            } else {
                binding.filterActionButton.setImageDrawable(getDrawableCompat(R.drawable.ic_filter_clear).apply {
                    setTint(getColorCompat(R.color.accent))
                })
                binding.filterActionButton.background = getDrawableCompat(R.drawable.bg_filter_button)
                binding.filterActionButton.isClickable = true
                binding.filterActionButton.click {
                    ResetFilterAction(primaryFilterHelper, this@BatchBuyActivity).resetFilters()
                }
                primaryFilterHelper.updateFiltersAndRelatedChoices(this@BatchBuyActivity, relatedFilters)
            }
            // Request code 0 here is the code onActivityResult checks before resetting the action
            // button.
            binding.filterContainer.click {
                filterApplied = true
                PickerNavigator.openFilter(
                    this@BatchBuyActivity,
                    PickerNavigator.FilterArgs(binding.filterActionButton, primaryFilterHelper),
                    0
                )
            }
            filterHelper = primaryFilterHelper
        } else {
            binding.filterContainer.hide()
            binding.filterDivider1.hide()
        }

        // Falls back to a null pair when no filter group exists for the batch buy page, which
        // hides the secondary panel.
        val (filterGame, selectGroup) =
            FilterHelper.findFilterWrappersByPage(GameFilters.ListingPage.BATCH_BUY, goods.game) ?: (null to null)

        if (selectGroup == null) {
            binding.payMethodFilterContainer.hide()
            binding.filterDivider1.hide()
        } else {
            binding.divider1.show()
            binding.payMethodFilterContainer.show()
            binding.filterDivider1.show()
            val secondaryFilterHelper = FilterHelper(
                sellerFilterSource,
                selectGroup,
                filterGame ?: goods.game
            ).apply {
                secondFilterHelper = this
            }
            // Seeds the secondary helper with the group's default selections.
            secondaryFilterHelper.updateFiltersAndRelatedChoicesAndRelatedPageInfo(mutableMapOf<String, String>().apply {
                putAll(FilterHelper.collectDefaultFilters(selectGroup))
            })
            binding.payMethodFilterContainer.click {
                filterApplied = true
                PickerNavigator.openFilter(
                    this@BatchBuyActivity,
                    PickerNavigator.FilterArgs(binding.filterActionButton, secondaryFilterHelper),
                    0
                )
            }
        }

        // divider1 is hidden only when neither panel is shown.
        if (primaryFiltersList.isEmpty() && selectGroup == null) {
            binding.divider1.hide()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Resets the button when a result arrives for request code 0 and a filter picker has been
        // opened.
        if (requestCode == 0 && filterApplied) {
            resetFilterButton()
        }
    }

    /**
     * Reading goodsId here throws if the "d" extra is missing. The loading view's retry fetches
     * the goods again with the same id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = BatchBuyActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        fetchMarketGoods(goodsId)
        binding.loadingView.setLoading()
        binding.loadingView.setOnRetryListener {
            fetchMarketGoods(goodsId)
        }
    }

    /**
     * Awaits the fetch run through asyncIO. On failure the loading view shows the message and
     * offers a retry; on success goods is assigned before updateGoodsUi, so every later reader
     * sees it.
     */
    private fun fetchMarketGoods(goodsId: String): Job {
        return launch {
            when (val result = asyncIO {
                FetchMarketGoodsCoroutine(goodsId).invoke()
            }.await()) {
                is MessageResult<*> -> {
                    binding.loadingView.setFailed(result.message)
                }
                is OkResult<*> -> {
                    goods = (result.data as MarketGoodsInfoResponse).data
                    binding.loadingView.setLoaded()
                    updateGoodsUi(goods)
                }
            }
        }
    }

    /**
     * Sets up the price and count fields, the price labels, the filters and the buy button for the
     * loaded goods, then starts the first lookup; updateFilters runs before any query, so
     * filterHelper is already set.
     */
    private fun updateGoodsUi(goods: MarketGoods) {
        binding.content.show()
        binding.bottomBar.showRoot()

        binding.goodsIcon.loadImage(goods.goodsInfo.iconUrl, goods.appId)

        binding.goodsName.text = goods.name

        // The price pattern filter goes ahead of the filters the price field already has.
        val priceInputFilter = PriceInputFilter.priceInputPattern
        val fixPriceFilter = binding.buyPriceEdit.filters.toMutableList().apply {
            add(0, priceInputFilter)
        }.toTypedArray()
        binding.buyPriceEdit.filters = fixPriceFilter

        binding.priceHelpButton.setOnClickListener(object : ClickListener() {
            override fun onViewClick(view: View) {
                DialogBuilderHelper.newBuilder(this@BatchBuyActivity)
                    .setMessage(HighlightTextFormatter.format(getString(R.string.batch_buy_price_help)))
                    .show()
            }
        })
        val currencyDrawable = TagDrawable(
            binding.buyPriceEdit.textSize.toInt(),
            getColorCompat(R.color.accent),
            useIntrinsicSize = true
        )
        currencyDrawable.setText(PriceFormatter.currencySymbol())
        binding.buyPriceEdit.setStartDrawable(currencyDrawable)
        // Leaving the price field starts a new lookup and refreshes the converted price hint.
        binding.buyPriceEdit.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                refreshMarketItems()
                binding.localizedPriceView.bindConvertedPriceHint(binding.buyPriceEdit.text)
            }
        }
        // When the keyboard closes, clearing focus fires the focus listener above, so closing the
        // keyboard while editing the price also starts a lookup.
        object : KeyboardHeightHelper.KeyboardListener {
            override fun onKeyboardChanged(isActive: Boolean, keyboardHeight: Int) {
                if (!isActive) {
                    binding.buyPriceEdit.clearFocus()
                }
            }
        }.also {
            KeyboardHeightHelper.create(this@BatchBuyActivity, false, it)
        }
        // The count is set to 1 before the watcher is attached, so this initial text does not pass
        // through the watcher.
        binding.buyCountEdit.setText("1")
        binding.buyCountEdit.addTextChangedListener(priceTextWatcher)
        // The count field gets LengthLimitFilter(1000) followed by the price field's filters,
        // including the price pattern; updateAveragePriceLimit later replaces all of them.
        val fixCountFilter = HighlightTextFormatter.LengthLimitFilter(1000)
        binding.buyCountEdit.filters = mutableListOf<InputFilter>().apply {
            add(0, fixCountFilter)
            addAll(binding.buyPriceEdit.filters)
        }.toTypedArray()
        // With a minimum sell price, the price field is prefilled and the button pays directly;
        // otherwise the button leads to the detail screen, and the max and reference prices are
        // shown.
        if (goods.hasMinSellPrice) {
            binding.displayPriceGroup.hide()
            binding.buyPriceEdit.setText(goods.sellMinPrice)
            binding.bottomBar.buyButton.setText(getString(R.string.batch_buy_pay))
        } else {
            binding.bottomBar.buyButton.setText(getString(R.string.batch_buy_next))
            binding.displayPriceGroup.show()
            // Unreadable or missing prices become 0.0 and are shown as the placeholder.
            val maxPrice = goods.sellMaxPrice.toDoubleOr(0.0)
            val refPrice = goods.sellRefPrice?.toDoubleOr(0.0) ?: 0.0
            binding.sellMaxPriceView.text = SpannableStringBuilder().apply {
                appendSpan(
                    if (maxPrice == 0.0) {
                        getString(R.string.price_placeholder)
                    } else {
                        formatCurrency(maxPrice)
                    }
                )
                appendSpan("\n")
                appendSpans(
                    getString(R.string.batch_buy_sell_price_label),
                    arrayOf<CharacterStyle>(
                        AbsoluteSizeSpan(dimen(R.dimen.text_size_small)),
                        ForegroundColorSpan(getColorCompat(R.color.text_secondary))
                    )
                )
            }
            binding.sellRefPriceView.text = SpannableStringBuilder().apply {
                appendSpan(
                    if (refPrice == 0.0) {
                        getString(R.string.price_placeholder)
                    } else {
                        formatCurrency(refPrice)
                    }
                )
                appendSpan("\n")
                appendSpans(
                    getString(R.string.batch_buy_reference_price_label),
                    arrayOf<CharacterStyle>(
                        AbsoluteSizeSpan(dimen(R.dimen.text_size_small)),
                        ForegroundColorSpan(getColorCompat(R.color.text_secondary))
                    )
                )
            }
        }

        updateFilters(goods)

        // Checks run in order: a running query shakes the counter; a zero or empty count shakes
        // and focuses the count field; missing or empty orders, or orders for a different price,
        // shake the counter.
        binding.bottomBar.buyButton.setOnClickListener(object : ClickListener() {
            override fun onViewClick(view: View) {
                val currentPrice = binding.buyPriceEdit.text.toString().toDoubleOrNull()?.toCents()
                val count = binding.buyCountEdit.text.toString().toIntOrNull() ?: 0
                val queriedPrice = price
                val sellOrders = sellOrders
                when {
                    queryInFlight -> {
                        binding.marketItemCounter.shake()
                        return
                    }
                    count == 0 -> {
                        binding.buyCountEdit.shake()
                        binding.buyCountEdit.requestFocus()
                        return
                    }
                    // Prices are compared in cents, so the stored orders must belong to the price
                    // currently typed.
                    sellOrders == null || queriedPrice?.toCents() != currentPrice || sellOrders.isEmpty() -> {
                        binding.marketItemCounter.shake()
                        return
                    }
                }
                binding.buyCountEdit.hideKeyboard()
                // subList assumes count is no more than the number of stored orders, which the
                // clamping in updateAveragePriceLimit provides.
                val list = sellOrders.subList(0, count)
                val sellOrderDialogListener = SellOrderDialogListener(this@BatchBuyActivity)
                // The pay preview gets the total of the selected orders as a price string plus
                // request filters built from allFilters; the detail screen gets allFilters as they
                // are.
                if (goods.hasMinSellPrice) {
                    binding.bottomBar.buyButton.showLoading()
                    PayUtils.launchPayPreview(
                        this@BatchBuyActivity,
                        this@BatchBuyActivity,
                        this@BatchBuyActivity,
                        calcAveragePrice(list, list.size).toPriceString(),
                        goods.game,
                        isEligibleForBatchBuy,
                        goods.id,
                        list,
                        goods,
                        binding.bottomBar.buyButton,
                        TradePage.BATCH_PURCHASE,
                        this@BatchBuyActivity,
                        DetailPurchaseListener(sellOrderDialogListener),
                        buildSearchFilterMap(allFilters)
                    )
                } else {
                    BatchBuyDetailActivity.launch(
                        this@BatchBuyActivity.asLaunchable(),
                        BatchBuyDetailArgs(
                            goods,
                            list,
                            DetailPurchaseListener(sellOrderDialogListener),
                            this@BatchBuyActivity,
                            allFilters
                        )
                    )
                }
            }
        })
        // With a prefilled price, one lookup starts here and another just below; the second call
        // sees queryInFlight set and cancels the first job before starting its own. With an empty
        // field only the second call runs, with a null price.
        if (!binding.buyPriceEdit.text.isNullOrEmpty()) {
            refreshMarketItems()
            binding.localizedPriceView.bindConvertedPriceHint(binding.buyPriceEdit.text)
        }
        refreshMarketItems()
    }

    companion object {

        /**
         * Stores goodsId under "d" and the related filters as JSON under "f", the two extras the
         * lazy fields read; requestCode is handed to startLaunchableActivity unchanged.
         */
        fun start(
            launchable: ActivityLaunchable,
            goodsId: String,
            relatedFilters: Map<String, String> = emptyMap(),
            requestCode: Int? = null
        ) {
            val intent = Intent(launchable.launchableContext, BatchBuyActivity::class.java)
            intent.putExtra("d", goodsId)
            intent.putExtra("f", JsonIO.toJson(StringOrNullMapContainer(relatedFilters)))
            launchable.startLaunchableActivity(intent, requestCode)
        }
    }
}
