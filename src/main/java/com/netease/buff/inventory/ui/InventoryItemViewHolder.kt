/*
 * Shows one inventory item as an asset thumbnail and handles taps and long presses on it. Taps
 * toggle selection through the shared SelectionPolicy. Before that, the tap gathers the items
 * already selected on this page and on the parent page, and refuses conflicting exclusive picks.
 * Long presses open either the listing or the goods detail. bind stores the item and position that
 * the click handlers later read, and it draws the price, state, notice and selection. On
 * FAST_SUPPLY pages, bind also asks the host for a buy-max price, and payload 1 redraws only the
 * price.
 */
package com.netease.buff.inventory.ui

import com.netease.buff.core.router.GoodsDetailRouter
import com.netease.buff.market.model.Inventory
import com.netease.buff.market.view.goodsList.AssetThumbView
import app.like.CurrencyFormatter
import app.paging.PagingViewHolder
import app.paging.SelectionPolicy
import res.Strings
import review.ReviewStatePromptType
import app.listing.router.InventoryRouter
import router.ListingRouter
import selection.SelectionUtils
import origin.OriginPage
import extensions.asLaunchable
import util.getString
import extensions.onClick
import utils.toDoubleOrZero
import utils.toast

/** A view holder for items in an inventory page. */
internal class InventoryItemViewHolder(
        private val view: AssetThumbView,
        private val contract: SelectionPolicy,
        private val transferContract: GoodsDetailRouter.TransferContract,
        private val forFoldDetailItem: Boolean = false,
        private val pageType: InventoryRouter.PageType,
        private val onAsyncBuyMaxPrice: (dataPosition: Int, item: Inventory) -> Unit,
        private val getSelectedItems: () -> List<Inventory> = { emptyList() },
        private val getParentPageSelectedItemsWithoutCurrentFold: () -> List<Inventory> = { emptyList() },
        private val getFoldDetailSelectedCount: (() -> Int)? = null
) : PagingViewHolder<Inventory>(view) {

    init {
        // Long clicks are always consumed, because onItemLongClick returns true on every path.
        view.setOnLongClickListener { onItemLongClick() }
        view.onClick {
            // Taps act only when the policy is not in selection mode; otherwise this listener does
            // nothing.
            if (!contract.isSelectionMode()) {
                if (contract.isItemSelectable(dataPosition)) {
                    val items = buildList<Inventory> {
                        addAll(getSelectedItems())

                        // 父页面中已选的物品（不含当前折叠）
                        addAll(getParentPageSelectedItemsWithoutCurrentFold())
                    }

                    // 多选时禁止同选不允许同卖的物品
                    val allowSamePlaceTrade = SelectionUtils.hasExclusiveItem(items)
                    // In fold detail pages the larger of the fold count and the list size is used,
                    // e.g. fold count 3 with 1 listed item gives 3; a null counter counts as 0, so
                    // the list size wins.
                    val finalSize = if (forFoldDetailItem) (getFoldDetailSelectedCount?.invoke() ?: 0).coerceAtLeast(items.size) else items.size

                    // Conflict checks apply only when selecting; deselecting an already selected
                    // item always goes through.
                    if (!view.isSelected) {
                        // If any item already selected is exclusive, no further item can be added.
                        if (allowSamePlaceTrade) {
                            view.toast(view.getString(Strings.selectionConflict))
                            return@onClick
                        } else if (finalSize > 0 && SelectionUtils.isExclusive(data)) {
                            view.toast(view.getString(Strings.selectionConflict))
                            return@onClick
                        }
                    }
                    // On FAST_SUPPLY pages an item whose price converts to zero or less ignores
                    // the tap without any message.
                    if (pageType == InventoryRouter.PageType.FAST_SUPPLY && data.price.toDoubleOrZero() <= 0.0) {
                        return@onClick
                    }
                    view.isSelected = !view.isSelected
                    if (forFoldDetailItem) {
                        // The flag is stored on the item so that bind restores the selection for
                        // fold detail rows from foldInfo rather than from the policy.
                        data.foldInfo.selectedInDetailPage = view.isSelected
                    }
                    contract.setSelected(dataPosition, view.isSelected)
                } else {
                    // Non-selectable items show their state toast, or an empty string when they
                    // have none.
                    view.toast(data.validStateToast ?: "")
                }
            }
        }
    }

    private fun onItemLongClick(): Boolean {
        // Items with a sell order on a STEAM_INVENTORY page open the listing; every other item
        // opens the goods detail.
        if (data.sellOrderId != null && pageType == InventoryRouter.PageType.STEAM_INVENTORY) {
            val listingId = data.sellOrderId ?: return true
            val goods = data.goods ?: return true
            val launchable = view.context.asLaunchable()
            ListingRouter.launch(launchable, listingId = listingId, assetId = data.assetId, goodsId = goods.id,
                        goodsName = goods.name, originPage = OriginPage.INVENTORY)
        } else {
            val launchable = view.context.asLaunchable()
            GoodsDetailRouter.open(launchable, assetId = data.assetInfo.assetId, transferContract = transferContract)
        }
        return true
    }

    private fun updatePrice(item: Inventory) {
        // 根据状态显示买单价格或当前价格
        val priceStr = item.buyMaxPrice ?: item.price
        // Prefers the buy-max price over the plain price and shows an empty string when both are
        // null.
        val displayStr = priceStr?.let { CurrencyFormatter.formatCurrencyString(it) } ?: ""
        view.setPrice(displayStr)
        view.setShowAutoAcceptIcon(item.buyMaxPriceAutoAccept ?: false)
    }

    override fun bind(dataPosition: Int, item: Inventory) {
        // Stores the item and position first, because the click handlers read these fields instead
        // of bind arguments.
        this.data = item
        this.dataPosition = dataPosition
        view.setAsset(item.name, item.iconUrl, item.assetInfo)
        view.setTagsAndColors(item.computedTagsAndColors)
        view.setColorBarColor(item.tagCount)
        // price
        if (pageType == InventoryRouter.PageType.FAST_SUPPLY) {
            updatePrice(item)
        } else {
            view.setPrice(item.getDisplayPrice())
        }
        view.isSelected = if (forFoldDetailItem) {
            item.foldInfo.selectedInDetailPage
        } else {
            contract.isSelected(dataPosition)
        }
        // selectable state
        val selectable = contract.isItemSelectable(dataPosition)
        // A row stays clickable when it cannot be selected but has a toast, so the tap can still
        // explain why.
        view.isClickable =
                selectable || item.validStateToast != null
        // state info
        view.setStateIcon(item.assetStateIcon)
        view.setShowRentInIcon(item.isRentIn)

        // The trade cooldown text wins over state text, and the clock icon below shows only when
        // there is a cooldown.
        val stateText = item.nonBlankTradableText ?: item.stateText
        view.setStateText(stateText)
        // The when covers both page types, so each type reads its own notice flag.
        val showCheckBox =
                when (pageType) {
                    InventoryRouter.PageType.FAST_SUPPLY -> item.showBrasaViaNotice
                    InventoryRouter.PageType.STEAM_INVENTORY -> item.showSteamNotice
                }
        // The notice is dropped when it is hidden or when the page-specific flag is false.
        view.setNotice(
                if (item.noticeHidden || !showCheckBox) null else item.noticeText,
                ReviewStatePromptType.LOGIN_EXPIRED
        )
        view.setStateClock(item.nonBlankTradableText != null)
        // other
        view.setNameTag(item.nameTag)
        if (pageType == InventoryRouter.PageType.FAST_SUPPLY) {
            // This runs on every full bind, so each rebind of a FAST_SUPPLY row requests the
            // buy-max price again.
            onAsyncBuyMaxPrice(dataPosition, item)
        }
    }

    // Only payload 1 is handled; others are ignored, and the stored data and position are left as
    // they were.
    override fun bindWithPayloads(dataPosition: Int, item: Inventory, payloads: List<Any>) {
        payloads.forEach {
            // 1: 刷新价格
            if (it == 1) updatePrice(item)
        }
    }

    // Reading this before the first bind throws UninitializedPropertyAccessException.
    private lateinit var data: Inventory
    private var dataPosition = 0
}
