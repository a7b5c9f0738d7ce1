/*
 * Shows one Inventory item in an AssetView grid cell and handles its clicks, wrapping the cell in
 * a BrasaViaInventoryView on fast-supply pages. The constructor attaches the remark, fold, row and
 * icon click handlers once. Those handlers read `data` and `currentPosition`, which only bind
 * sets, so they rely on bind having run first. bind makes its view changes between duringUpdate
 * true and false, then invalidates, and on fast-supply pages asks the caller for the buy max
 * price. Selection lives in the SelectionPolicy, and on fold detail pages it is also copied into
 * item.foldInfo.selectedInDetailPage.
 */
package com.netease.buff.inventory.ui

import android.view.View
import listener.ClickListener
import com.netease.buff.core.activity.list.GridsHelper
import com.netease.buff.core.router.GoodsDetailRouter
import com.netease.buff.inventory.ui.fold.InventoryFoldDetailActivity
import com.netease.buff.market.model.Inventory
import com.netease.buff.market.view.goodsList.AssetView
import com.netease.ps.sparrow.activity.ActivityLaunchable
import ui.dialog.MoshiUtil
import brasavia.BrasaViaInventoryView
import remark.RemarkFormatter
import origin.OriginPage
import app.paging.PagingViewHolder
import app.paging.SelectionPolicy
import com.netease.buff.R.drawable
import com.netease.buff.R.string
import review.ReviewStatePromptType
import app.listing.router.InventoryRouter
import router.ListingRouter
import selection.SelectionUtils
import routes.DialogRoutes
import extensions.asLaunchable
import util.drawableOf
import extensions.onClick
import utils.toast
import util.setCompoundStartDrawable
import extensions.setVisible
import utils.stringOf
import util.toSafeDouble

/**
 * View holder for an inventory item shown in an [AssetView].
 *
 * On fast-supply pages the asset view is wrapped in a [BrasaViaInventoryView].
 */
class InventoryItemViewHolder2(
    private val view: AssetView,
    private val contract: SelectionPolicy,
    private val transferContract: GoodsDetailRouter.TransferContract,
    private val gridsHelper: GridsHelper,
    private val launchable: ActivityLaunchable,
    private val forFoldDetailItem: Boolean = false,
    private val getAdapterFilters: () -> Map<String, String> = { emptyMap() },
    private val getAdapterSearchText: () -> String = { "" },
    private val getSelectedItems: () -> List<Inventory> = { emptyList() },
    private val getFoldDetailSelectedCount: (() -> Int)? = null,
    private val getParentPageSelectedItemsWithoutCurrentFold: () -> List<Inventory> = { emptyList() },
    private val pageType: InventoryRouter.PageType,
    private val onAsyncBuyMaxPrice: (Int, Inventory) -> Unit,
    private val getSteamId: () -> String? = { null }
) : PagingViewHolder<Inventory>(
    // BrasaVia rows wrap the AssetView in their own layout.
    if (pageType == InventoryRouter.PageType.FAST_SUPPLY) BrasaViaInventoryView(view, view.context) else view
) {
    // Set by bind; any handler reading it before the first bind throws, since it is lateinit.
    private lateinit var data: Inventory

    // Adapter position from the last bind, used as the key for every selection query and update on
    // the contract.
    private var currentPosition: Int = 0

    init {
        // Remark click opens the remark editor
        view.setOnRemarkClick {
            // Opens the editor with the current remark text and style for this asset id.
            val context = view.context
            MoshiUtil.showRemarkDialog(
                context, data.game, data.assetId,
                RemarkFormatter.remarkOf(data.assetId), RemarkFormatter.remarkStyleOf(data.assetId)
            )
        }

        // Fold click opens the fold detail page
        view.setOnFoldClick onFoldClick@{
            // Fold clicks do nothing while the contract reports selection mode.
            if (contract.isSelectionMode()) return@onFoldClick
            if (data.foldInfo.isFoldable) {
                // For foldable items this needs foldUniqueId to be non-null, or the !! throws; it
                // also passes this row's selection state, the adapter's current filters and search
                // text, and the selected items.
                InventoryFoldDetailActivity.launch(
                    launchable, data.foldUniqueId!!, data.name,
                    data.foldInfo.inventoryToExclude, data.foldInfo.inventoryToFlatten,
                    contract.isSelected(currentPosition),
                    data.foldInfo.totalCount, data.foldInfo.foldAssetTradableCountValue, getAdapterFilters(), getAdapterSearchText(),
                    getSelectedItems(), 1,
                    pageType, getSteamId()
                )
            }
        }

        // Item click routing
        DialogRoutes.bindClick(view, object : ClickListener() {
            override fun onViewClick(clickedView: View) {
                // Fold detail rows always open the goods detail by asset id, whatever the page
                // type.
                if (forFoldDetailItem) {
                    GoodsDetailRouter.open(view.context.asLaunchable(), assetId = data.assetInfo.assetId, transferContract = transferContract)
                } else {
                    // On Steam inventory pages, an item with a sell order opens its listing
                    // instead of the goods detail.
                    if (data.sellOrderId != null && pageType == InventoryRouter.PageType.STEAM_INVENTORY) {
                        val listingKey = data.sellOrderId ?: return
                        // Without goods there is no id or name for the listing, so the click does
                        // nothing.
                        val goods = data.goods ?: return
                        ListingRouter.open(
                            view.context.asLaunchable(),
                            listingKey = listingKey,
                            skinId = data.assetId,
                            goodsId = goods.id,
                            goodsName = goods.name,
                            originPage = OriginPage.INVENTORY
                        )
                    } else {
                        // Every other case opens the goods detail by asset id.
                        GoodsDetailRouter.open(view.context.asLaunchable(), assetId = data.assetInfo.assetId, transferContract = transferContract)
                    }
                }
            }
        }, true,
            assetInfoProvider = { data.assetInfo }
        )

        // Icon click toggles the selection
        DialogRoutes.bindClick(view.iconView, object : ClickListener() {
            override fun onViewClick(clickedView: View) {
                // Icon clicks do nothing while the contract reports selection mode.
                if (contract.isSelectionMode()) return
                // A non-selectable item shows its validStateToast instead of toggling.
                val contained = contract.isItemSelectable(currentPosition)
                if (contained) {
                    // Joins the selections of this page and of the parent page outside the current
                    // fold, so the exclusivity checks see both.
                    val toGroupCount = buildList {
                        addAll(getSelectedItems())
                        addAll(getParentPageSelectedItemsWithoutCurrentFold())
                    }
                    // If any item already chosen is exclusive, no further item may be selected.
                    val currentIsRent = SelectionUtils.hasExclusiveItem(toGroupCount)
                    val selected = !view.checked
                    // In fold detail the larger of the reported count and the list size is used,
                    // e.g. count 3 and list size 1 gives 3.
                    val toGroupSize = if (forFoldDetailItem) {
                        (getFoldDetailSelectedCount?.invoke() ?: 0).coerceAtLeast(
                            toGroupCount.size
                        )
                    } else {
                        toGroupCount.size
                    }

                    // These checks run only when selecting; deselecting skips them.
                    if (selected) {
                        if (currentIsRent) {
                            view.toast(view.stringOf(string.com_netease_buff_inventory_select_error_rent))
                            return
                        }
                        // An exclusive item may only be selected when nothing else is, e.g. size 0
                        // allows it and size 2 shows the rent error.
                        if (toGroupSize > 0) {
                            if (SelectionUtils.isExclusive(data)) {
                                view.toast(view.stringOf(string.com_netease_buff_inventory_select_error_rent))
                                return
                            }
                        }
                    }

                    // BrasaVia: check if the buy price > 0
                    if (pageType == InventoryRouter.PageType.FAST_SUPPLY) {
                        // On fast supply, a buy price of zero or less (or none yet) makes the
                        // click a silent no-op. This check runs after the exclusivity checks.
                        if (data.buyMaxPrice.toSafeDouble() <= 0.0) return
                    }

                    // Toggles the view first, then copies the new state into foldInfo on fold
                    // detail pages, because bind reads the checked state from there on those
                    // pages.
                    view.checked = !view.checked
                    if (forFoldDetailItem) {
                        data.foldInfo.selectedInDetailPage = view.checked
                    }
                    // The contract gets the same value as the view, so a later bind restores it.
                    contract.setSelected(currentPosition, view.checked)

                    // The fold count label depends on the checked state, so it is rebuilt after
                    // the toggle.
                    view.foldText = data.foldInfo.getCountLabel(view.checked)
                } else {
                    val popupText: String? = data.validStateToast
                    // A null toast text falls back to an empty string.
                    view.toast(popupText ?: "")
                }
            }
        }, true,
            assetInfoProvider = { data.assetInfo }
        )
    }

    // Stores the position and item that the click handlers read, then rebuilds every part of the
    // cell.
    override fun bind(dataPosition: Int, item: Inventory) {
        currentPosition = dataPosition
        data = item

        // Grid sizing is applied before any content is set.
        gridsHelper.applyGridSize(view)

        // Set duringUpdate to batch all mutations, then call invalidate() after updates
        view.duringUpdate = true

        view.moreText = ""

        view.nameText = item.name

        // Fast-supply rows set their remark through the wrapper and do not set priceText here;
        // other pages show the display price.
        if (pageType == InventoryRouter.PageType.FAST_SUPPLY) {
            updateBrasaViaRemark(view, item)
        } else {
            view.priceText = item.getDisplayPrice()
        }

        view.updateFromAssetInfo(
            assetInfo = item.assetInfo,
            needSpecifyImage = true,
            needSpecifyInspect = true,
            showHighlight = item.goods?.isHighlighted ?: false,
        )

        // Checked state for both normal and fold detail items
        view.checked = if (forFoldDetailItem) item.foldInfo.selectedInDetailPage else contract.isSelected(dataPosition)

        // Foldable items hide the state icon and state text.
        view.stateIcon =
            if (item.foldInfo.isFoldable) null else item.assetStateIcon
        view.stateText =
            if (item.foldInfo.isFoldable) null else item.displayRemark

        // Remark / cd clock
        view.remarkText = when {
            // Foldable items and fast-supply rows show no remark on the AssetView; fast-supply
            // remarks are shown by updateBrasaViaRemark.
            item.foldInfo.isFoldable -> null
            pageType != InventoryRouter.PageType.FAST_SUPPLY -> RemarkFormatter.remarkOf(item.assetId)
            else -> null
        }
        // For foldable items, a total count of 0 gives the disabled clock, and a total below the
        // tradable count gives the unavailable clock, e.g. total 2 and tradable 3. Otherwise, e.g.
        // total 5 and tradable 3, and for every non-foldable item, the clock is available.
        view.cdClockDrawable = (
            view.drawableOf(
                if (item.foldInfo.isFoldable) {
                    if (item.foldInfo.totalCount == 0) drawable.ic_cd_clock_disabled else {
                        if (item.foldInfo.totalCount < item.foldInfo.foldAssetTradableCountValue) drawable.ic_cd_clock_unavailable else drawable.ic_cd_clock_available
                    }
                } else {
                    drawable.ic_cd_clock_available
                }
            )
        )

        // Uses the checked state just restored, so the label matches the selection.
        view.foldText = item.foldInfo.getCountLabel(view.checked)

        view.showRentInIcon = item.isRentIn

        // This when is an expression, so it must cover every PageType value to compile; a new page
        // type needs a branch here.
        val isDepositExempt = when (pageType) {
            InventoryRouter.PageType.FAST_SUPPLY -> item.isBrasaViaDepositExempt
            InventoryRouter.PageType.STEAM_INVENTORY -> item.isSteamDepositExempt
        }

        // The head line shows the tags; the trade cooldown text stands after them.
        view.updateHeadLine(
            tagColorMode = item.tagColorMode,
            tagsAndColors = item.computedTagsAndColors,
            ageText = if (item.foldInfo.isFoldable) "" else item.nonBlankTradableText ?: "",
            count = item.count,
            foldLabelText = if (!item.foldInfo.isFoldable && isDepositExempt) item.depositExemptText else null,
            sortType = ReviewStatePromptType.LOGIN_EXPIRED
        )

        view.loadIcon(
            appId = item.appId,
            iconUrl = item.iconUrl,
            assetInfo = item.assetInfo
        )

        // The icon stays clickable when the item is selectable or has a toast to show, which
        // matches the two branches of the icon click handler.
        view.setIconClickable(contract.isItemSelectable(dataPosition) || item.validStateToast != null)

        // Ends the batch and redraws once, after all view fields are set.
        view.duringUpdate = false
        view.invalidate()

        // For BrasaVia, request max price after bind
        if (pageType == InventoryRouter.PageType.FAST_SUPPLY) {
            // Runs on every full bind of a fast-supply row, after the redraw.
            onAsyncBuyMaxPrice(dataPosition, item)
        }
    }

    // Only payload 1 is acted on; any other payload refreshes nothing here.
    override fun bindWithPayloads(dataPosition: Int, item: Inventory, payloads: List<Any>) {
        for (payload in payloads) {
            // Payload 1 refreshes the BrasaVia body without a full re-bind
            if (payload == 1) {
                // On pages without the wrapper the cast gives null and nothing is done.
                val brasaViaView = itemView as? BrasaViaInventoryView
                brasaViaView?.bindItem(item)
            }
        }
    }

    /**
     * Update remark label for BrasaVia rows. The BrasaViaInventoryView has its own
     * binding for the remark label (not routed through AssetView), so we update it
     * directly.
     */
    fun updateBrasaViaRemark(view: AssetView, item: Inventory) {
        // The AssetView parameter is used only for context and drawables; the remark label belongs
        // to the wrapper.
        val container = itemView as? BrasaViaInventoryView ?: return
        container.bindItem(item)
        val text = RemarkFormatter.remarkOf(item.assetId)
        // Visible only for non-foldable items with a non-blank remark.
        val visible = !item.foldInfo.isFoldable && text != null && text.isNotBlank()
        container.binding.remarkText.setVisible(visible)
        container.binding.remarkText.setText(
            text
        )
        container.binding.remarkText.isClickable = true
        container.binding.remarkText.setCompoundStartDrawable(view.drawableOf(drawable.ic_remark_green))
        // The handler reads `data`, not `item`, so it uses whichever item was last bound.
        container.binding.remarkText.onClick {
            MoshiUtil.showRemarkDialog(
                view.context, data.game, data.assetId,
                RemarkFormatter.remarkOf(data.assetId), RemarkFormatter.remarkStyleOf(data.assetId)
            )
        }
    }
}
