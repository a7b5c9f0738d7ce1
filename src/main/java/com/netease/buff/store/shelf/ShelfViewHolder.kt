/*
 * Renders one SellOrder as a card in a store shelf grid and wires its click behaviour. The init
 * block registers listeners once per holder: a remark dialog and a fold-detail launcher, depending
 * on the shelf type, plus a card click that opens goods detail and an icon click that toggles
 * selection. bind stores the current item and position in fields that every listener reads when it
 * fires, then repaints the AssetView between setting duringUpdate to true and back to false. The
 * checked state comes from the item's own foldState when forFoldDetail is set, and otherwise from
 * the SelectionPolicy by adapter position.
 */
package com.netease.buff.store.shelf

import remark.RemarkFormatter
import routes.DialogRoutes
import listener.ViewClickListener
import router.ShelfRouter.Type as ShelfType
import app.paging.PagingViewHolder
import app.paging.SelectionPolicy
import app.resources.ColorRes
import resources.DrawableIds
import com.netease.buff.R
import app.sell2.SellOrderAgeFormatter
import review.ReviewStatePromptType as SortType
import com.netease.buff.core.activity.list.GridsHelper
import com.netease.buff.core.router.GoodsDetailRouter
import com.netease.buff.market.lease.view.GoodsLeaseCardView
import com.netease.buff.market.model.GoodsTag
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.view.goodsList.AssetView
import com.netease.buff.store.shelf.fold.ShelfFoldDetailActivity
import com.netease.ps.sparrow.activity.ActivityLaunchable
import android.view.View
import common.LeaseTextFormatter
import origin.OriginPage
import ui.dialog.MoshiUtil
import extensions.toLaunchable
import util.findActivity
import views.getDimenPixelSize
import util.getDrawable
import util.getString
import extensions.setClickListener
import extensions.visible

/**
 * The four function parameters are called only when a fold is opened, so the fold detail screen
 * receives the adapter's filters, search text, selection and steam id as they are at click time.
 */
internal class ShelfViewHolder(
    private val shelfType: ShelfType,
    private val containerView: View,
    private val assetView: com.netease.buff.market.view.goodsList.AssetView,
    private val contract: SelectionPolicy,
    private val transferContract: GoodsDetailRouter.TransferContract,
    private val gridsHelper: GridsHelper,
    private val launchable: ActivityLaunchable,
    private val forFoldDetail: Boolean = false,
    private val getAdapterFilters: () -> Map<String, String> = { emptyMap() },
    private val getAdapterSearchText: () -> String? = { "" },
    private val getSelectedItems: () -> List<SellOrder> = { emptyList() },
    private val getSteamId: () -> String? = { null }
) : PagingViewHolder<SellOrder>(containerView) {

    // Listeners read the data and dataPosition fields, not values captured here, so a recycled
    // holder always acts on the item it was last bound to.
    init {
        when (shelfType) {
            ShelfType.SELL -> {
                assetView.moreText = ""
                assetView.setOnRemarkClick {
                    // Passes the app id, the asset id, the formatted remark for that asset and the
                    // raw stored remark, which may be null.
                    MoshiUtil.showRemarkDialog(assetView.context, data.appId, data.assetInfo.assetId, RemarkFormatter.formatRemark(data.assetInfo.assetId), data.assetExtraRemark?.remark)
                }
                assetView.setOnFoldClick {
                    // Fold clicks do nothing in selection mode or on unfolded items; data.foldId!!
                    // relies on every folded item carrying a fold id.
                    if (!contract.isSelectionMode()) {
                        if (data.foldInfo.isFolded) {
                            ShelfFoldDetailActivity.launch(
                                launchable,
                                data.foldId!!,
                                data.goods?.name ?: "",
                                data.foldSelection.selectedIds(),
                                data.foldSelection.selectedCount(),
                                if (forFoldDetail) data.foldState.selected else contract.isSelected(dataPosition),
                                data.userSteamid,
                                data.foldInfo.assetCount,
                                getAdapterFilters(),
                                getAdapterSearchText(),
                                getSelectedItems(),
                                getSteamId(),
                                1
                            )
                        }
                    }
                }
            }
            // Backpack shelves get the same fold launcher but no remark click, and moreText is
            // left unchanged.
            ShelfType.SELL_BACKPACK -> {
                assetView.setOnFoldClick {
                    if (!contract.isSelectionMode()) {
                        if (data.foldInfo.isFolded) {
                            ShelfFoldDetailActivity.launch(
                                launchable,
                                data.foldId!!,
                                data.goods?.name ?: "",
                                data.foldSelection.selectedIds(),
                                data.foldSelection.selectedCount(),
                                if (forFoldDetail) data.foldState.selected else contract.isSelected(dataPosition),
                                data.userSteamid,
                                data.foldInfo.assetCount,
                                getAdapterFilters(),
                                getAdapterSearchText(),
                                getSelectedItems(),
                                getSteamId(),
                                1
                            )
                        }
                    }
                }
            }
            // The lease shelf casts the container to GoodsLeaseCardView and puts the remark click
            // on that card's remarkTextView; it registers no fold click.
            ShelfType.LEASE -> {
                assetView.moreText = ""
                (containerView as GoodsLeaseCardView).remarkTextView.setClickListener {
                    MoshiUtil.showRemarkDialog(assetView.context, data.appId, data.assetInfo.assetId, RemarkFormatter.formatRemark(data.assetInfo.assetId), data.assetExtraRemark?.remark)
                }
            }
            else -> {
            }
        }

        // A click on the whole card opens goods detail for the current asset; the lambdas supply
        // the asset info, game and STORE origin page when they are needed.
        DialogRoutes.bindTo(containerView, object : ViewClickListener() {
            override fun onViewClick(v: View) {
                GoodsDetailRouter.open(
                    containerView.context.toLaunchable(),
                    assetId = data.assetInfo.assetId,
                    transferContract = transferContract
                )
            }
        }, true, getAssetInfo = { data.assetInfo }, getGame = { data.game }, getOriginPage = { OriginPage.STORE.value })

        DialogRoutes.bindTo(assetView.iconView, object : ViewClickListener() {
            override fun onViewClick(v: View) {
                // The toggle below runs only outside selection mode.
                if (contract.isSelectionMode()) return

                if (data.selectable) {
                    // For example, unchecked becomes checked: the new value is saved to foldState
                    // in fold detail, always reported to the contract by position, and the fold
                    // label is rebuilt from it.
                    assetView.checked = !assetView.checked
                    if (forFoldDetail) {
                        data.foldState.selected = assetView.checked
                    }
                    contract.setSelected(dataPosition, assetView.checked)
                    assetView.foldText = data.foldInfo.foldLabel(assetView.checked)
                }
            }
        }, true, getAssetInfo = { data.assetInfo }, getGame = { data.game }, getOriginPage = { OriginPage.STORE.value })
        // Set once here, since the drawable does not depend on the bound item.
        assetView.cdClockDrawable = assetView.getDrawable(DrawableIds.cdClock)
    }

    private lateinit var data: SellOrder
    private var dataPosition: Int = 0

    // Must run before any listener fires, because it initialises the lateinit data field.
    override fun bind(dataPosition: Int, item: SellOrder) {
        data = item
        this.dataPosition = dataPosition

        // Grid sizing comes first so the content below is laid out at the current cell size.
        gridsHelper.applyGridSize(assetView)

        // Stays true until all fields are set; it is cleared near the end of bind, just before
        // invalidate.
        assetView.duringUpdate = true

        val goods = item.goods

        assetView.nameText = goods?.name ?: ""
        // Computed before the headline because foldText below is derived from this checked value.
        assetView.checked = if (forFoldDetail) data.foldState.selected else contract.isSelected(dataPosition)

        assetView.updateBasicInfo(item.assetInfo.assetId, item.goods?.iconUrl ?: "", item.assetInfo)

        // When goods is null, the headline, price, remark and fold text are not set during this
        // bind.
        if (goods != null) {
            when (shelfType) {
                ShelfType.SELL, ShelfType.SELL_BACKPACK -> {
                    val age = SellOrderAgeFormatter.formatDaysSinceText(item, res = assetView.resources)
                    val extraText = if (item.hasExtraText()) item.extraText() else null
                    val ageBlank = age.isBlank()
                    val extraTextBlank = extraText.isNullOrBlank()
                    val discountCouponInfo = item.getFeeDiscountCouponInfo()
                    val discountText = discountCouponInfo?.tagText
                    // The coupon text goes into the headline only when neither age nor extra text is shown there
                    val stickerFee: String? = if (ageBlank && extraTextBlank) discountText else null
                    // Example: age text is present and a coupon exists, so stickerFee is null and
                    // the coupon goes to the ribbon instead; with a blank age and no extra text,
                    // it goes into the headline and the ribbon is reset.
                    assetView.updateHeadLine(
                        goods.tagColorMode, item.tagsAndColors, age, item.count,
                        stickerFee, noPosition, sizeDimen, lookText = item.lookText(), extraText = extraText, sortType = SortType.LOGIN_EXPIRED
                    )
                    // This is the complement of the stickerFee condition, so non-blank coupon text
                    // is shown in exactly one place.
                    if (!discountText.isNullOrBlank() && (!ageBlank || !extraTextBlank)) {
                        assetView.setRibbonStyle(discountText, noPosition, sizeDimen)
                    } else {
                        assetView.resetRibbon(null)
                    }
                    // Backpack shelves show a fixed pack title when a remark exists; for SELL,
                    // this value is overwritten two lines below by the formatted remark.
                    assetView.remarkText = if (!item.assetExtraRemark?.remark.isNullOrBlank() && shelfType == ShelfType.SELL_BACKPACK) getString(R.string.marketSell_shelf_foldRemark_packTitle) else ""
                    // Folded items represent several assets, so their price gets the per-each
                    // suffix.
                    assetView.priceText = if (item.foldInfo.isFolded) item.priceText + getString(R.string.global_suffix_each) else item.priceText
                    if (shelfType != ShelfType.SELL_BACKPACK) assetView.remarkText = if (!item.assetExtraRemark?.remark.isNullOrBlank()) RemarkFormatter.formatRemark(data.assetInfo.assetId) else ""
                    assetView.foldText = item.foldInfo.foldLabel(assetView.checked)
                }
                ShelfType.LEASE -> {
                    // The lease headline has no sticker fee, so coupon text never appears on lease
                    // cards.
                    assetView.updateHeadLine(
                        goods.tagColorMode, item.tagsAndColors, SellOrderAgeFormatter.formatDaysSinceText(item, res = containerView.resources), item.count,
                        ribbonPosition = noPosition, ribbonSize = sizeDimen,
                        lookText = item.lookText(),
                        extraText = if (item.hasExtraText()) item.extraText() else null,
                        sortType = SortType.LOGIN_EXPIRED
                    )
                    (containerView as GoodsLeaseCardView).let { containerView ->
                        containerView.remarkTextView.apply {
                            val remarkText = RemarkFormatter.formatRemark(data.assetInfo.assetId)
                            // An empty formatted remark hides the view entirely instead of leaving
                            // blank space.
                            visibility = if (remarkText.isNullOrBlank()) View.GONE else View.VISIBLE
                            text = remarkText
                        }
                        bindLeaseRemark(containerView, item)
                    }
                    // Lease cards are never labelled as folded, so any label left from an earlier
                    // bind is cleared.
                    assetView.foldText = null
                }
                else -> {
                }
            }
        }

        // Socket gems turn off both the specified image and inspect options; highlighting defaults
        // to false without goods.
        assetView.updateFromAssetInfo(item.assetInfo, needSpecifyImage = !GoodsTag.isSocketGem(item.appId, item.goods?.tags), needSpecifyInspect = !GoodsTag.isSocketGem(item.appId, item.goods?.tags), showHighlight = item.goods?.isHighlighted ?: false)
        // Non-selectable items get a non-clickable icon, which matches the data.selectable check
        // in the icon listener.
        assetView.setIconClickable(item.selectable)

        assetView.duringUpdate = false
        // Redraws once, after all the updates made while duringUpdate was true.
        assetView.invalidate()
    }

    // Without a rent order it returns early and leaves the price and deposit views as they are;
    // otherwise the formatter fills both from the rent duration, day counts and rent text.
    fun bindLeaseRemark(leaseCardView: GoodsLeaseCardView, sellOrder: SellOrder) {
        val rentOrder = sellOrder.rentOrder ?: return
        LeaseTextFormatter.format(leaseCardView.priceTextView, leaseCardView.depositTextView, leaseCardView.resources, rentOrder.durationText(), rentOrder.durationDays(), rentOrder.rentDays(), rentOrder.rentText())
    }

    // Resolved on first use in bind and reused for every later ribbon and headline call.
    private val sizeDimen: Int by lazy {
        getDimenPixelSize(ColorRes.gridSize)
    }

    // Passed as the ribbon position for both the headline and the ribbon style.
    private val noPosition: Int = -1
}
