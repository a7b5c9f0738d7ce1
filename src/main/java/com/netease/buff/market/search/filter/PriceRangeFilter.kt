/*
 * Tracks a price range from two sources. Typed bounds are held in minPrice and maxPrice together
 * with the currency they were entered in, and fallback choices are stored under "min_price" and
 * "max_price" in choicesByFilterKey. The typed bounds are returned only while their currency
 * equals CurrencyFormatter.currencyInfo. On any mismatch the getters wipe all three fields, so
 * setCurrency must go with setMinPrice and setMaxPrice. getDisplayLabels formats whichever source
 * is present into one localized label, and clear resets both sources.
 */
package com.netease.buff.market.search.filter

import android.content.Context
import appcontext.AppContextHolder
import util.parseCents
import app.like.CurrencyFormatter
import app.market.filterconfig.FilterCategoryWrapper
import com.netease.buff.R
import com.netease.buff.market.search.model.Choice
import com.netease.buff.userCenter.model.CurrencyInfo

class PriceRangeFilter(

    private val filterId: String,
    override val categoryWrapper: FilterCategoryWrapper,
    override val choicesBySectionId: MutableMap<String, MutableSet<Choice>> = mutableMapOf(),
    override val choicesByFilterKey: MutableMap<String, MutableSet<Choice>> = mutableMapOf(),

    ) : FilterPageInfo {

    override val id: String
        get() = filterId

    private var minPrice: String? = null
    private var maxPrice: String? = null
    /**
     * Currency the typed bounds were entered in; null until setCurrency is called, and reset by
     * clearPriceState.
     */
    private var currency: CurrencyInfo? = null

    fun setMinPrice(minPrice: String?) {
        this.minPrice = minPrice
    }

    fun getMinPrice(): String? {
        // Reading has a side effect: if the stored currency differs from the current one, even
        // when it was never set, both bounds and the currency are cleared, so a later getMaxPrice
        // also returns null.
        if (currency != CurrencyFormatter.currencyInfo) {
            clearPriceState()
            return null
        }
        return minPrice
    }

    fun setMaxPrice(maxPrice: String?) {
        this.maxPrice = maxPrice
    }

    fun getMaxPrice(): String? {
        if (currency != CurrencyFormatter.currencyInfo) {
            clearPriceState()
            return null
        }
        return maxPrice
    }

    fun setCurrency(currency: CurrencyInfo?) {
        this.currency = currency
    }

    fun getCurrency(): CurrencyInfo? {
        return currency
    }

    fun clearPriceState() {
        minPrice = null
        maxPrice = null
        currency = null
    }

    override fun clear() {
        for (entry in choicesBySectionId.entries) {
            entry.value.clear()
        }
        for (entry in choicesByFilterKey.entries) {
            entry.value.clear()
        }
        clearPriceState()
    }


    override fun getDisplayLabels(context: Context, showChoiceName: Boolean): LinkedHashSet<String> {
        val result = linkedSetOf<String>()
        // A typed bound is formatted with the current currency symbol. Otherwise the stored choice
        // value is parsed as cents and passed to formatCurrencyCents, and a missing choice leaves
        // the string null.
        val minPriceCurrencyString = if (getMinPrice() != null) CurrencyFormatter.formatCentsWithSymbol(
            getMinPrice()!!.parseCents(), CurrencyFormatter.currencyInfo.symbol
        ) else choicesByFilterKey["min_price"]?.firstOrNull()?.value?.let { currencyString ->
            CurrencyFormatter.formatCurrencyCents(currencyString.parseCents())
        }
        val maxPriceCurrencyString = if (getMaxPrice() != null) CurrencyFormatter.formatCentsWithSymbol(
            getMaxPrice()!!.parseCents(), CurrencyFormatter.currencyInfo.symbol
        ) else choicesByFilterKey["max_price"]?.firstOrNull()?.value?.let { currencyString ->
            CurrencyFormatter.formatCurrencyCents(currencyString.parseCents())
        }
        // At most one label is added, for max only, min only, or both bounds, using the titled or
        // untitled string resource as showChoiceName selects; with no bounds the set stays empty.
        if (minPriceCurrencyString == null && maxPriceCurrencyString != null) {
            result.add(
                if (showChoiceName) AppContextHolder.get().getString(R.string.search_filter_price_range_with_max_price, maxPriceCurrencyString)
                else AppContextHolder.get().getString(R.string.search_filter_price_range_with_max_price_without_title, maxPriceCurrencyString)
            )
        } else if (minPriceCurrencyString != null && maxPriceCurrencyString == null) {
            result.add(
                if (showChoiceName) AppContextHolder.get().getString(R.string.search_filter_price_range_with_min_price, minPriceCurrencyString)
                else AppContextHolder.get().getString(R.string.search_filter_price_range_with_min_price_without_title, minPriceCurrencyString)
            )
        } else if (minPriceCurrencyString != null && maxPriceCurrencyString != null) {
            result.add(
                if (showChoiceName) AppContextHolder.get().getString(R.string.search_filter_price_range_with_min_max_price, minPriceCurrencyString, maxPriceCurrencyString)
                else AppContextHolder.get().getString(R.string.search_filter_price_range_with_min_max_price_without_title, minPriceCurrencyString, maxPriceCurrencyString)
            )
        }
        return result
    }

    override fun getLabels(context: Context): LinkedHashSet<String> {
        return getDisplayLabels(context, true)
    }
}
