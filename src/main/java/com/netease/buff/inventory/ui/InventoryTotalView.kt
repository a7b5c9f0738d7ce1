/*
 * Builds the inventory header, which shows an item count with a formatted total value, an
 * announcement bar and an optional prompt. onInventoryLoaded drives it: for each of two total
 * views it calls updateTotals. updateTotals stores the page's count, its total in cents, a
 * single-page flag and per-item price lists in fields, then picks a formatter by page type. The
 * formatters read those fields, so they rely on updateTotals having just refreshed them.
 */
package com.netease.buff.inventory.ui

import android.widget.TextView
import announcements.AnnouncementRepository as AnnouncementManager
import com.netease.buff.databinding.AnnouncementBlockBinding as HeaderBinding
import com.netease.buff.core.BaseFragment
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.model.config.PromptTextConfig
import com.netease.buff.market.network.response.InventoryResponse
import com.netease.buff.userCenter.model.CurrencyInfo
import app.userinfo.config.BrasaViaConfig
import com.netease.buff.R
import app.like.CurrencyFormatter
import app.endpoints.OkResult
import header.InventoryHeaderBase
import prompt.PromptHelper
import app.listing.router.InventoryRouter
import router.PriceSettings
import utils.applyPadding
import app.util.asActivity
import util.dpToPx
import extensions.getDrawableCompat
import extensions.gone
import extensions.onClick
import util.parseCents
import extensions.tint
import util.toCents
import extensions.visible
import com.netease.buff.R as InventoryR

internal class InventoryTotalView(host: BaseFragment) : InventoryHeaderBase(host, showFolder = false, showSweepButton = true, showAddTagButton = true, showAnnouncement = true) {

    private var totalCount = 0
    /**
     * Cents parsed from the page's totalPriceText, shown in USD whenever items are not summed one
     * by one.
     */
    private var totalPrice = 0L

    /**
     * True only when pageFlag is 1; it controls both filling the price lists and summing them.
     */
    private var isSinglePage: Boolean = false

    /**
     * Per-item prices from the last page, filled only for single pages. Null or non-numeric
     * entries are dropped, so a sum can cover fewer items than totalCount.
     */
    private val steamPrices: MutableList<Double> = mutableListOf()
    private val buffPrices: MutableList<Double> = mutableListOf()
    private val buffForOvsPrices: MutableList<Double> = mutableListOf()

    /**
     * A page that is not single, or a folded view, shows the server total in USD. Otherwise each
     * brasaViaPrice is turned into cents, converted at currency.rate, summed and shown with the
     * user's symbol. For example, "1.50" and "2.00" become 150 and 200 cents before conversion.
     */
    private fun formatBrasaViaTotal(page: InventoryResponse.Page, fold: Boolean, singlePage: Boolean, currency: CurrencyInfo): String {
        return if (!singlePage || fold) {
            CurrencyFormatter.formatUsdCents(totalPrice)
        } else {
            if (page.inventories.any { it.brasaViaPrice.isNullOrBlank() }) { // 有任一价格为空时使用总价
                CurrencyFormatter.formatUsdCents(totalPrice)
            } else {
                // Every price is non-blank here, but a string that fails to parse is still skipped
                // by mapNotNull rather than throwing.
                page.inventories.mapNotNull { it.brasaViaPrice?.toDoubleOrNull() }
                    .map { CurrencyFormatter.convertPrice(it.toCents(), currency.rate) }
                    .sum()
                    .let { CurrencyFormatter.formatCentsWithSymbol(it, currency.symbol) }

            }
        }
    }

    /**
     * Matches the stored price-source string against each PriceSource value. A null or unmatched
     * string gives null, and the total is then an empty string.
     */
    private fun formatSteamTotal(priceSource: String?, fold: Boolean, currency: CurrencyInfo): String {
        val source = if (priceSource != null) PriceSettings.PriceSource.values().firstOrNull { it.value == priceSource } else null
        return when (source) {
            PriceSettings.PriceSource.BUFF -> {
                return if (isSinglePage && !fold) {
                    buffPrices.map { CurrencyFormatter.convertPrice(it.toCents(), currency.rate) }.sum().let { CurrencyFormatter.formatCentsWithSymbol(it, currency.symbol) }
                } else {
                    CurrencyFormatter.formatUsdCents(totalPrice)
                }
            }

            PriceSettings.PriceSource.BUFF_FOR_OVS -> {
                return if (isSinglePage && !fold) {
                    buffForOvsPrices.map { CurrencyFormatter.convertPrice(it.toCents(), currency.rate) }.sum().let { CurrencyFormatter.formatCentsWithSymbol(it, currency.symbol) }
                } else {
                    CurrencyFormatter.formatUsdCents(totalPrice)
                }
            }

            PriceSettings.PriceSource.STEAM -> {
                return if (isSinglePage && !fold) {
                    // Steam prices convert with currency.steamRate, while the BUFF sources use
                    // currency.rate.
                    steamPrices.map { CurrencyFormatter.convertPrice(it.toCents(), currency.steamRate) }.sum().let { CurrencyFormatter.formatCentsWithSymbol(it, currency.symbol) }
                } else {
                    CurrencyFormatter.formatUsdCents(totalPrice)
                }
            }

            null -> {
                ""
            }
        }
    }

    /**
     * Stops without binding if the view binding, the scenes or the inventory announcement is
     * missing.
     */
    fun bindAnnouncement() {
        val binding = binding ?: return
        val announcementBinding = HeaderBinding.bind(binding.header.announcementBar)
        val promotion = AnnouncementManager.scenes() ?: return
        val announcement = promotion.inventory ?: return

        // The close button stores this id, so a dismissed announcement stays hidden until one with
        // a different id arrives.
        if (BrasaViaConfig.closedBrasaViaNoticeId == announcement.id) {
            announcementBinding.root.gone()
            return
        }

        if (announcement.hasLink) {
            announcementBinding.root.onClick {
                announcement.open(context.asActivity())
            }
        } else {
            // A bar with no link is made non-clickable, so a tap on it does nothing.
            announcementBinding.root.isClickable = false
        }
        announcementBinding.root.visible()

        val main = color(R.color.main)
        val mainTransparent = color(R.color.main_transparent)
        announcementBinding.root.setBackgroundColor(color(InventoryR.color.announcement_background))
        val closeIcon = resources.getDrawableCompat(InventoryR.drawable.ic_announcement_close)
        closeIcon.tint(color(InventoryR.color.announcement_icon))
        val announcementIcon = resources.getDrawableCompat(InventoryR.drawable.ic_announcement)
        announcementIcon.tint(color(InventoryR.color.announcement_icon))
        announcementBinding.announcementIcon.setImageDrawable(announcementIcon)
        announcementBinding.announcementClose.setImageDrawable(closeIcon)
        announcementBinding.root.applyPadding(bottom = resources.dpToPx(10))
        // The background is rebuilt only when the announcement reports that the current drawable
        // needs it, not on every bind.
        if (announcement.shouldUpdateBackground(announcementBinding.announcementContent.background)) {
            announcementBinding.announcementContent.background = announcement.createBackground(resources, main, mainTransparent)
        }
        announcementBinding.announcementClose.onClick {
            announcementBinding.root.gone()
            BrasaViaConfig.closedBrasaViaNoticeId = announcement.id
        }
    }

    /**
     * Null or blank text hides the announcement bar instead of showing a prompt. It returns
     * silently when promptLayout or the binding is missing. The last lambda makes promptLayout
     * visible.
     */
    private fun showPrompt(text: String?, action: PromptTextConfig?) {
        val bgLayout = promptLayout ?: return

        val binding = binding ?: return
        val announcementBinding = HeaderBinding.bind(binding.header.announcementBar)
        if (text.isNullOrBlank()) {
            announcementBinding.root.gone()
            return
        }
        PromptHelper.show(context,
            text, action, announcementBinding, { }) {
            bgLayout.visible()
        }
    }


    /**
     * Runs once per total view, resetting and refilling the fields each time. Clearing the lists
     * first keeps a previous page's prices out of the sums.
     */
    private fun updateTotals(totalValueView: TextView?, page: InventoryResponse.Page, fold: Boolean, pageType: InventoryRouter.PageType) {
        totalCount = page.totalCount
        totalPrice = page.totalPriceText.parseCents()
        isSinglePage = page.pageFlag == 1
        buffPrices.clear()
        buffForOvsPrices.clear()
        steamPrices.clear()
        if (isSinglePage) {
            buffPrices.addAll(page.inventories.mapNotNull { it.buffPrice?.toDoubleOrNull() })
            buffForOvsPrices.addAll(page.inventories.mapNotNull { it.buffForOvsPrice?.toDoubleOrNull() })
            steamPrices.addAll(page.inventories.mapNotNull { it.steamPrice?.toDoubleOrNull() })
        }

        val currencyInfo = CurrencyFormatter.currencyInfo
        val datasource = PersistentConfig.user?.priceSource

        // Used as an expression without else, so it must cover every PageType.
        val totalString = when (pageType) {
            InventoryRouter.PageType.STEAM_INVENTORY -> {
                formatSteamTotal(datasource, fold, currencyInfo)
            }

            InventoryRouter.PageType.FAST_SUPPLY -> {
                formatBrasaViaTotal(page, fold, isSinglePage, currencyInfo)
            }
        }

        totalValueView?.text = resources.getString(R.string.inventory_total_value, totalCount, totalString)
        totalValueView?.invalidate()
    }

    fun setEmptyState(emptyPage: Boolean) {
        updateHeader(if (emptyPage) false else null, itemTagHits = false)
    }

    fun onInventoryLoaded(result: OkResult<InventoryResponse>, viewModel: InventoryViewModel) {
        val page = result.data.page

        // Both views receive the same values. A null view gets no text, but the fields are still
        // updated.
        listOf(primaryTotalView, secondaryTotalView).forEach {
            updateTotals(it, page, viewModel.isFolded, viewModel.pageType)
        }

        // The prompt appears only on page one outside search mode, so later pages and searches do
        // not show it again.
        if (page.pageInfo.pageNumber == 1 && !viewModel.isSearchMode) {
            showPrompt(result.data.notice?.message, result.data.promptConfig)
        }
        updateVisibility(true, false, true, true)
    }
}
