/*
 * Renders one bill order row in a full-width goods view: a header time, an asset icon, a state
 * text and goods details, plus a click that opens order details for this holder's mode. `bind`
 * stores the order in `item`, fills the header and icon, calls `bindOrderText`, binds the goods
 * and then attaches `clickListener` through `updateAsset`. `item` is shared state: the click
 * listener and `refreshRunnable` read it when they fire, so `bind` must run before either can. For
 * a waiting manual-confirm order with time left, `bindOrderText` starts a countdown whose ticks
 * rerun `bindOrderText` on the current `item`.
 */
package auction.history.viewholder

import app.listing.router.OrderDetailNavigator
import app.paging.PagingItemBinder
import app.resources.ColorRes
import app.resources.DimenRes
import res.Strings
import app.userinfo.config.UserInfoConfigStore
import com.netease.buff.core.PersistentConfig
import com.netease.buff.market.model.BillOrder
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthWithHeaderView
import listener.ClickListener
import orders.OrderType as SortType
import origin.OriginPage
import ui.dialog.DialogBuilderHelper
import ui.dialog.HighlightTextFormatter
import extensions.appendSpan
import util.bindCountdown
import util.colorOf as resolveColor
import util.colorOf
import utils.dimenOf
import extensions.ellipsize
import extensions.exhaustive
import extensions.toLaunchable

import android.annotation.SuppressLint
import android.text.SpannableStringBuilder
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Binds one bill order row: header, state text with an optional countdown, asset icon, goods info,
 * and a click that opens order details as the side of the list the row is in ([mode]).
 */
class BillOrderViewHolder(private val view: GoodsItemFullWidthWithHeaderView, private val mode: OrderDetailNavigator.Mode) : RecyclerView.ViewHolder(view),
    PagingItemBinder<BillOrder> {

    /**
     * Set on every `bind`; reading it earlier throws `UninitializedPropertyAccessException`, which
     * the click listener and refresh runnable would hit if triggered before the first bind.
     */
    private lateinit var item: BillOrder

    /**
     * Row position from the latest `bind`, overwritten on each rebind.
     */
    private var dataPosition = 0

    init {
        // The config is checked once when the holder is built, so the header-time tip listener
        // stays registered, or absent, for the holder's whole life regardless of later binds or
        // game changes.
        if (UserInfoConfigStore.isBillOrderConfirmedForGame(PersistentConfig.currentGame)) {
            view.setOnClickOnItemHeaderTimeView {
                DialogBuilderHelper.create(view.context).title(Strings.headerTimeTipTitle)
                    .message(Strings.headerTimeTipMessage)
                    .positiveButton(Strings.dialogPositive) { _, _ -> }
                    .show()
            }
        }
    }

    /**
     * Built once per holder, yet it reads `item` only at click time, so it always opens the order
     * from the most recent bind.
     */
    private val clickListener = object : ClickListener() {
        override fun onViewClick(v: View) {
            val launchable = view.context.toLaunchable()
            val gameId = item.gameId
            val orderId = item.id
            // Manual-confirm orders open in MANUAL_CONFIRM mode; all others use AUTO_DETECT.
            val confirmMode = if (item.isManualConfirm) {
                OrderDetailNavigator.ConfirmMode.MANUAL_CONFIRM
            } else {
                OrderDetailNavigator.ConfirmMode.AUTO_DETECT
            }
            OrderDetailNavigator.open(
                launchable, orderId, gameId, mode = mode, idType = OrderDetailNavigator.IdType.ID, confirmMode = confirmMode
            )
        }
    }

    /**
     * Handed to `bindCountdown` so each tick redraws the state text from whatever order is bound
     * at that moment.
     */
    private val refreshRunnable = Runnable {
        bindOrderText(item)
    }

    private fun bindOrderText(order: BillOrder) {
        // The `when` yields null unless the order is manual-confirm and has confirm data; null
        // reaches the `run` block, which shows the plain state text (cut to 12 chars, colored by
        // state or the default) and returns early.
        val buyOfferSupportOrder = when (order.isManualConfirm && order.manualConfirmData != null) {
            true -> order.manualConfirmData!!
            false -> null
        } ?: kotlin.run {
            view.assetView.setState(
                text = item.stateText.orEmpty().ellipsize(12),
                textColor = view.resolveColor(item.state?.colorRes ?: ColorRes.defaultStateText),
                maxLines = 1
            )
            return
        }
        // Confirm data leads to one of three displays: finished (title and subtitle), waiting
        // (title plus remaining time) or any other state (title only).
        if (buyOfferSupportOrder.isFinished()) {
            // Title and subtitle on separate lines
            view.assetView.setState(
                text = SpannableStringBuilder().apply {
                    buyOfferSupportOrder.title()?.let {
                        appendSpan(it)
                    }
                    buyOfferSupportOrder.subtitle()?.let {
                        // A line break goes in only when a non-empty title comes before, so a
                        // subtitle on its own has no leading break.
                        if (!buyOfferSupportOrder.title().isNullOrEmpty()) {
                            appendSpan("\n")
                        }
                        appendSpan(it)
                    }
                }.toString().ellipsize(12),
                textColor = buyOfferSupportOrder.textColor(),
                maxLines = 1
            )
        } else if (buyOfferSupportOrder.isWaiting()) {
            // Display remaining time
            val remaining = buyOfferSupportOrder.remainingMillis()
            val remainingText = HighlightTextFormatter.formatRemaining(remaining)
            // With time left, the text gets two lines and a countdown is bound; at zero or below,
            // only the title shows and no countdown is started here.
            if (remaining > 0) {
                view.assetView.setState(
                    text = SpannableStringBuilder().apply {
                        // Falls back to the order's own state text when the confirm data has no
                        // title.
                        val title: CharSequence? = buyOfferSupportOrder.title() ?: item.stateText
                        if (title != null) {
                            appendSpan(title)
                        }
                        if (!title.isNullOrEmpty()) {
                            appendSpan("\n")
                        }
                        appendSpan(remainingText)
                    }.toString().ellipsize(12),
                    textColor = buyOfferSupportOrder.textColor(),
                    maxLines = 2
                )

                // Each tick reruns `bindOrderText`, which reads `remainingMillis` again; once that
                // reaches zero, the else branch below draws the title alone.
                view.assetView.bindCountdown(
                    refreshRunnable = refreshRunnable,
                    remainingTime = remaining
                )
            } else {
                view.assetView.setState(
                    text = SpannableStringBuilder().apply {
                        (buyOfferSupportOrder.title() ?: item.stateText)?.let {
                            appendSpan(it)
                        }
                    }.toString().ellipsize(12),
                    textColor = buyOfferSupportOrder.textColor(),
                    maxLines = 1
                )
            }
        } else {
            view.assetView.setState(
                text = (buyOfferSupportOrder.title() ?: item.stateText ?: "").ellipsize(12),
                textColor = if (buyOfferSupportOrder.rawTextColor() == null) {
                    // With no raw color in the confirm data, the order state's color is used, as
                    // for orders without confirm data.
                    view.resolveColor(order.state?.colorRes ?: ColorRes.defaultStateText)
                } else {
                    buyOfferSupportOrder.textColor()
                },
                maxLines = 1,
            )
        }
    }

    @SuppressLint("SetTextI18n")
    override fun bind(dataPosition: Int, order: BillOrder) {
        // Must come first: `bindOrderText`, the click listener and the refresh runnable all read
        // `item`.
        item = order
        this.dataPosition = dataPosition
        view.setHeader(item.creationTimeSeconds, order.isManualConfirm)
        view.assetView.apply {
            // Icon choice: with no goods, or goods without a custom icon, or with a custom icon on
            // an order whose type equals `SortType.BUY_ORDER.value`, the asset icon text is shown;
            // only a custom icon on any other order type shows the custom icon text with its own
            // text size.
            when (val goods = item.goods) {
                null -> setAssetIcon(
                    assetIcon = item.assetIconText(),
                    assetIconTintColor = view.colorOf(ColorRes.assetIconTint)
                )

                else -> {
                    if (goods.hasCustomIcon()) {
                        when {
                            item.type == SortType.BUY_ORDER.value -> setAssetIcon(
                                assetIcon = item.assetIconText(),
                                assetIconTintColor = view.colorOf(ColorRes.assetIconTint)
                            )

                            else -> setAssetIcon(
                                assetIcon = SpannableStringBuilder().apply {
                                    appendSpan(item.customIconText())
                                }, assetIconTintColor = colorOf(ColorRes.assetIconTint),
                                assetIconTextSizePx = dimenOf(DimenRes.assetIconTextSize),
                            )
                        }.exhaustive
                    } else {
                        setAssetIcon(
                            assetIcon = item.assetIconText(),
                            assetIconTintColor = view.colorOf(ColorRes.assetIconTint)
                        )
                    }
                }
            }
            // bind order display info
            bindOrderText(order)
            // bind order related goods info
            when (val goods = item.goods) {
                // Without goods, the icon is cleared and both the name and the goods details are
                // skipped.
                null -> setIcon(null)
                else -> {
                    // Bundles get a name built from resources; single items use the goods name.
                    val displayName = when {
                        // 套装
                        item.isBundle -> {
                            item.bundleName(resources)
                        }
                        else -> {
                            goods.name
                        }
                    }
                    setName(displayName)
                    // Package id, assets and count go along so a bundle can show its contents.
                    bindGoods(
                        isPackage = item.isBundle,
                        iconUrl = goods.iconUrl,
                        rarityColor = goods.rarityColor,
                        assetInfo = item.assetInfo,
                        tags = goods.tags,
                        quantity = goods.isCountable,
                        melnoTecId = item.packageId,
                        melnoTecItems = item.packageAssets,
                        melnoTecCount = item.packageAssetCount,
                        goods = item.goods
                    )
                }
            }
        }

        // Attached after the content is bound; the hover origin is always the selling-history
        // page.
        view.updateAsset(
            assetInfo = item.assetInfo,
            onClick = clickListener,
            hoverOriginPage = OriginPage.SELLING_HISTORY
        )
    }

}
