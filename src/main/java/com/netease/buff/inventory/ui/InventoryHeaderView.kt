/*
 * Shows a centered header line with an inventory page's item count and total value, chosen by page
 * type and the user's saved price source. bindInventoryPage is the entry point: it stores the
 * page's count and total and records whether this is the only page. On a single page it also
 * caches per-item prices from three fields in separate lists. The formatters then either sum those
 * prices, each converted with a currency rate, or fall back to the page's precomputed total.
 */
package com.netease.buff.inventory.ui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.netease.buff.core.PersistentConfig
import com.netease.buff.market.network.response.InventoryResponse
import com.netease.buff.userCenter.model.CurrencyInfo
import app.listing.router.InventoryRouter.PageType as InventoryPageType
import xe.InventoryPriceSource as PriceSource
import price.PriceFormatter
import com.netease.buff.R
import util.applyDefaults
import extensions.getColorCompat
import util.parseLong
import util.resetState
import util.toCents

class InventoryHeaderView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0)
    : AppCompatTextView(context, attributeSet, defStyleAttr) {

    /**
     * Per-item prices for the STEAM source, filled only on single-page binds; items whose price is
     * null or not numeric are left out, as in the two lists below.
     */
    private val steamValues: MutableList<Double> = mutableListOf()

    private val buffValues: MutableList<Double> = mutableListOf()

    private val buffForOvsValues: MutableList<Double> = mutableListOf()

    private var totalCount: Int = 0

    /**
     * The page total parsed from the response string; it is shown whenever a per-item sum is not
     * used.
     */
    private var totalValue: Long = 0L

    /**
     * Public, but each bind overwrites it with pageCount == 1, so a value set from outside lasts
     * only until the next bindInventoryPage.
     */
    var singlePage: Boolean = false

    init {
        applyDefaults()
        gravity = Gravity.CENTER
        setTextColor(getColorCompat(R.color.header_text))
        textSize = 11f
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Sums buyMaxPrice over the items only when singlePage is true and fold is false. If any
     * buyMaxPrice is null or blank, totalValue is shown instead. Otherwise each price is parsed,
     * passed through toCents, converted with buffRate and summed. A non-blank price that fails to
     * parse is dropped from the sum rather than causing the fallback. Example: "1.5" and "2" give
     * two converted amounts added together, while "1.5" and "" show totalValue. The singlePage
     * parameter shadows the field of the same name.
     */
    private fun InventoryResponse.Page.formatBrasaViaText(fold: Boolean, singlePage: Boolean, currency: CurrencyInfo): String {
        return if (singlePage && !fold) {
            val originBuyMaxPrices = items.map { it.buyMaxPrice }
            if (originBuyMaxPrices.any { it.isNullOrBlank() }) {
                PriceFormatter.format(this@InventoryHeaderView.totalValue)
            } else {
                val sum = originBuyMaxPrices.mapNotNull { it?.toDoubleOrNull() }
                        .map { PriceFormatter.convertToCurrency(it.toCents(), currency.buffRate) }
                        .sum()
                PriceFormatter.formatWithCurrency(sum, currency.code)
            }
        } else {
            PriceFormatter.format(this@InventoryHeaderView.totalValue)
        }
    }

    private fun formatSteamInventoryText(
        priceSourceStr: String?,
        fold: Boolean,
        currency: CurrencyInfo
    ): String {
        // A null setting, or one matching no PriceSource value, gives null here, and the value
        // part of the header becomes an empty string.
        val priceSource = priceSourceStr?.let { source -> PriceSource.values().firstOrNull { it.value == source } }
        return if (priceSource != null) {
            when (priceSource) {
                PriceSource.STEAM -> {
                    // The cached lists are empty after a multi-page bind, so each source falls
                    // back to totalValue unless the page is single and unfolded.
                    if (singlePage && !fold) {
                        // Steam prices are converted with steamRate, while both BUFF sources use
                        // buffRate.
                        PriceFormatter.formatWithCurrency(steamValues.map { PriceFormatter.convertToCurrency(it.toCents(), currency.steamRate) }.sum(), currency.code)
                    } else {
                        PriceFormatter.format(totalValue)
                    }
                }
                PriceSource.BUFF -> {
                    if (singlePage && !fold) {
                        PriceFormatter.formatWithCurrency(buffValues.map { PriceFormatter.convertToCurrency(it.toCents(), currency.buffRate) }.sum(), currency.code)
                    } else {
                        PriceFormatter.format(totalValue)
                    }
                }
                PriceSource.BUFF_FOR_OVS -> {
                    if (singlePage && !fold) {
                        PriceFormatter.formatWithCurrency(buffForOvsValues.map { PriceFormatter.convertToCurrency(it.toCents(), currency.buffRate) }.sum(), currency.code)
                    } else {
                        PriceFormatter.format(totalValue)
                    }
                }
            }
        } else {
            ""
        }
    }

    fun bindInventoryPage(page: InventoryResponse.Page, fold: Boolean, pageType: InventoryPageType) {
        resetState()
        this.totalCount = page.totalCount
        this.totalValue = page.totalValue.parseLong()
        this.singlePage = page.pageCount == 1
        // Cleared on every bind so prices from an earlier single page do not carry into a later
        // multi-page bind.
        buffValues.clear()
        buffForOvsValues.clear()
        steamValues.clear()
        if (singlePage) {
            buffValues.addAll(page.items.map { it.buffMarketSellMinPrice }.mapNotNull { it?.toDoubleOrNull() })
            buffForOvsValues.addAll(page.items.map { it.buff163PriceUsdForOVS }.mapNotNull { it?.toDoubleOrNull() })
            steamValues.addAll(page.items.map { it.steamPriceOnInventoryPageUsd }.mapNotNull { it?.toDoubleOrNull() })
        }
        // Currency and price source are read at bind time, so a change to either shows only after
        // the next bind.
        val currency: CurrencyInfo = PriceFormatter.currency
        val priceSourceStr: String? = PersistentConfig.user?.inventoryPriceSource
        val text = when (pageType) {
            InventoryPageType.STEAM_INVENTORY -> formatSteamInventoryText(priceSourceStr, fold, currency)
            InventoryPageType.FAST_SUPPLY -> page.formatBrasaViaText(fold, singlePage, currency)
        }
        this.text = resources.getString(R.string.total_count_and_value, totalCount, text)
    }
}
