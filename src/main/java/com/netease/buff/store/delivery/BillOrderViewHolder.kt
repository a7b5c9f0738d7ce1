/*
 * Binds one bill order into a full-width goods row and keeps that row's clicks and count-down up
 * to date. bind() builds the price text and calls bindContent for the name, icon, price and rent
 * details, then calls bindItem. bindItem runs bindActions to pick the row's click handler,
 * checkable state and status text, then posts a refresh that calls bindItem again while the holder
 * still exists, so the count-down keeps ticking. The holder's order, position and clickListener
 * fields are shared by every click lambda, so bind must set them before anything reads them.
 */
package com.netease.buff.store.delivery

import util.*
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.like.CurrencyFormatter
import app.paging.PagingItemBinder
import app.paging.SelectionPolicy
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.model.config.RentPromptTextConfigs
import com.netease.buff.core.router.GoodsDetailRouter
import com.netease.buff.entry.MainActivity
import com.netease.buff.market.model.BillOrder
import com.netease.buff.market.model.GoodsDetailItem
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthView
import listener.ClickListener
import order.OrderDescriptor
import order.OrderType
import origin.OriginPage
import trade.PriceCalculator
import trade.RentDescriptionFormatter
import orders.OrderType as SortType
import ui.CountDownFormatter
import ui.dialog.DialogBuilderHelper
import routes.DialogRoutes
import app.listing.router.OrderDetailNavigator as BillOrderRouter
import router.BundleRouter
import span.HorizontalSpaceSpan
import prompt.showPromptDialog
import res.OrderIconRes
import res.OrderTextRes
import extensions.appendSpanned
import extensions.appendSpans
import extensions.color
import extensions.dp
import extensions.exhaustive
import extensions.hide
import extensions.onClick
import extensions.string
import extensions.toDoubleSafe
import extensions.toLaunchable
import extensions.toPriceString as formatDecimal

/**
 * Row holder for bill orders; orderType is fixed per holder and decides whether bindContent shows
 * sell or rent pricing, while contract stores which positions are selected.
 */
class BillOrderViewHolder(
    private val containerView: GoodsItemFullWidthView,
    private val contract: SelectionPolicy,
    private val orderType: OrderType
) : RecyclerView.ViewHolder(containerView), PagingItemBinder<BillOrder> {

    companion object {

        /**
         * Handler for the hold-info dialog's confirm button; the button runs no further work.
         */
        private object NoOpDialogListener : (DialogInterface, Int) -> Unit {
            override fun invoke(dialog: DialogInterface, which: Int) {
            }
        }

        /**
         * Runs when the row's action button is pressed and picks a target in a fixed order:
         * waiting for delivery, then trade offer, then replacement, else the trade list. For
         * example, an order that both waits for delivery and needs replacement opens the trade
         * list, not the replacement screen.
         */
        private class OpenReplacementAction(
            private val order: BillOrder,
            private val onOpenTradeListClick: (View) -> Unit,
            private val containerView: GoodsItemFullWidthView,
            private val onBillOrderDetailsClick: (View) -> Unit
        ) : () -> Unit {
            override fun invoke() {
                when {
                    order.isWaitingForDelivery -> onOpenTradeListClick(containerView)
                    order.hasTradeOffer -> onBillOrderDetailsClick(containerView)
                    order.needsReplacement -> DeliverReplacementActivity.launch(
                        containerView.context.toLaunchable(),
                        order.billOrderId
                    )
                    else -> onOpenTradeListClick(containerView)
                }
            }
        }

        /**
         * A null orderType is handled like SELL, which passes the order's own game and chooses
         * manual or auto-detect confirm from isManualConfirm. RENT always uses auto-detect and the
         * current game. It opens RENT_OUT when the seller id equals the logged-in user id, and
         * RENT_IN otherwise. Any other type opens nothing.
         */
        fun openOrderDetails(order: BillOrder, containerView: GoodsItemFullWidthView) {
            when (order.orderType) {
                null, OrderType.SELL -> {
                    BillOrderRouter.open(
                        containerView.context.toLaunchable(),
                        order.billOrderId,
                        order.game,
                        BillOrderRouter.Mode.SELL,
                        BillOrderRouter.IdType.ID,
                        if (order.isManualConfirm) {
                            BillOrderRouter.ConfirmMode.MANUAL_CONFIRM
                        } else {
                            BillOrderRouter.ConfirmMode.AUTO_DETECT
                        }
                    )
                }
                OrderType.RENT -> {
                    // If both the seller and the stored user are null, both sides are null and
                    // compare equal, so this branch is taken.
                    if (order.seller?.id == PersistentConfig.user?.id) {
                        BillOrderRouter.open(
                            containerView.context.toLaunchable(),
                            order.billOrderId,
                            PersistentConfig.currentGame,
                            BillOrderRouter.Mode.RENT_OUT,
                            confirmMode = BillOrderRouter.ConfirmMode.AUTO_DETECT
                        )
                    } else {
                        BillOrderRouter.open(
                            containerView.context.toLaunchable(),
                            order.billOrderId,
                            PersistentConfig.currentGame,
                            BillOrderRouter.Mode.RENT_IN,
                            confirmMode = BillOrderRouter.ConfirmMode.AUTO_DETECT
                        )
                    }
                }
                else -> Unit
            }
        }

        /**
         * A bundle with no bundleId or no goods returns without opening anything, while a single
         * item always opens goods detail for its asset.
         */
        fun openGoodsDetails(order: BillOrder, containerView: GoodsItemFullWidthView) {
            if (order.isBundle) {
                val bundleId = order.bundleId ?: return
                val goods = order.goods ?: return
                BundleRouter.openBundle(
                    containerView.context.toLaunchable(),
                    bundleId = bundleId,
                    game = order.game,
                    appId = order.appId,
                    goodsName = goods.name,
                    originPage = OriginPage.STORE
                )
            } else {
                GoodsDetailRouter.open(
                    containerView.context.toLaunchable(),
                    assetId = order.assetInfo.assetId,
                    items = listOf(
                        GoodsDetailItem(
                            order.assetInfo.goodsId, order.assetInfo, OriginPage.STORE
                        )
                    )
                )
            }
        }

        /**
         * Shows the order's holdInfo as the dialog message. This is the click handler bindActions
         * uses for orders on hold.
         */
        fun showOrderInfo(order: BillOrder, view: View) {
            val orderId = order.holdInfo

            DialogBuilderHelper.builder(view.context)
                .setMessage(orderId)
                .setPositiveButton(OrderTextRes.confirm) { dialog, which -> NoOpDialogListener(dialog, which) }
                .show()
        }

        /**
         * Works only when the row sits inside MainActivity; in any other context the safe cast
         * yields null and the click does nothing.
         */
        fun showGoodsDetailsInMain(order: BillOrder, containerView: GoodsItemFullWidthView) {
            (containerView.context as? MainActivity)?.openTradesDrawer(order.assetInfo.assetId)
        }

        /**
         * Sets the action button and the status line together. An empty countDownText means no
         * count-down is shown. The state text appears only when there is no action button, because
         * the button takes its place.
         */
        fun bindStatusText(
            containerView: GoodsItemFullWidthView,
            order: BillOrder,
            countDownText: String,
            countDownMeasurePaint: Paint,
            onOpenTradeListClick: (View) -> Unit,
            onBillOrderDetailsClick: (View) -> Unit
        ) {
            // These three flags are the only ones that show the button; the text reads as
            // replacement only when needsReplacement is set.
            val hasAction = order.isDeliverable || order.isWaitingForDelivery || order.needsReplacement
            if (hasAction) {
                containerView.showActionButton(
                    text = if (order.needsReplacement) {
                        containerView.string(OrderTextRes.replacementAction)
                    } else {
                        containerView.string(OrderTextRes.deliverAction)
                    },
                    cb = OpenReplacementAction(order, onOpenTradeListClick, containerView, onBillOrderDetailsClick)
                )
            } else {
                containerView.actionButton.hide()
            }

            val statusTextBuilder = SpannableStringBuilder()
            if (!hasAction) {
                statusTextBuilder.appendSpanned((order.stateText ?: "").limitLength(12))
            }

            if (countDownText.isNotEmpty()) {
                // The count-down turns to the urgent colour during its last minute, for example at
                // 59 seconds left.
                val countDownColor = if (order.countDownDeadline.remainingSeconds() < 60) {
                    containerView.color(OrderIconRes.urgentColor)
                } else {
                    containerView.color(OrderIconRes.normalColor)
                }

                // With a state text above it, a full newline and then a half-size newline put the
                // count-down on a lower line with a little extra gap.
                if (!hasAction) {
                    statusTextBuilder.appendSpanned("\n")
                    statusTextBuilder.appendSpanned("\n", RelativeSizeSpan(0.5f))
                }
                // The 1.1666666 size factor matches the one used for countDownPaint, so measuring
                // with that paint gives the width the text will draw at.
                statusTextBuilder.appendSpans(
                    countDownText,
                    StyleSpan(Typeface.BOLD),
                    ForegroundColorSpan(countDownColor),
                    RelativeSizeSpan(1.1666666f)
                )

                if (hasAction) {
                    // Pad the count-down so that it is centered under the action button.
                    val view = containerView.actionButton
                    // The button is measured without constraints to get its natural width, even
                    // before layout. The gap is half of what is left after the text. For example,
                    // a 200 px button and 120 px of text give 40 px, added as a space span after
                    // the count-down, and text wider than the button gives 0.
                    view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                    val leftPadding =
                        maxOf(0, (view.measuredWidth - countDownMeasurePaint.measureText(countDownText).toInt()) / 2)

                    if (leftPadding != 0) {
                        statusTextBuilder.appendSpanned(" ", HorizontalSpaceSpan(leftPadding))
                    }
                }
            }

            // An order with no state falls back to the urgent colour.
            containerView.setStateText(
                statusTextBuilder,
                containerView.color(order.state?.colorRes ?: OrderIconRes.urgentColor),
                maxLines = 1
            )
        }

        /**
         * Decides what a tap on the row does and redraws the status line. The remaining time is
         * read once at the start so every branch below uses the same value.
         */
        @SuppressLint("SetTextI18n")
        fun bindActions(
            containerView: GoodsItemFullWidthView,
            pos: Int,
            order: BillOrder,
            contract: SelectionPolicy,
            countDownMeasurePaint: Paint,
            onOpenTradeListClick: (View) -> Unit,
            onBillOrderDetailsClick: (View) -> Unit,
            onGoodsDetailsClick: (View) -> Unit,
            onSelectionClick: (View) -> Unit,
            onHoldBillOrderClick: (View) -> Unit,
            updateOnClickImpl: ((View) -> Unit) -> Unit
        ) {
            val remainingSeconds = order.countDownDeadline.remainingSeconds()
            if (order.isBundle) {
                containerView.setPackageAsset(order.assetInfo, order.assetExtras)
            } else {
                containerView.setAssetInfo(order.goods, order.assetInfo, showTags = false)
            }
            // A tap on the icon goes through GoodsIconClickAction whatever the branches below
            // choose for the rest of the row.
            containerView.binding.goodsIconContainer.onClick(
                action = GoodsIconClickAction(order, onBillOrderDetailsClick, containerView, onGoodsDetailsClick)
            )
            // Orders on hold return early. A tap shows the hold info, the row can't be checked,
            // and no count-down is drawn.
            if (order.isOnHold) {
                updateOnClickImpl(onHoldBillOrderClick)
                containerView.setCheckable(false)
                bindStatusText(containerView, order, "", countDownMeasurePaint, onOpenTradeListClick, onBillOrderDetailsClick)
                return
            }
            // Only selectable orders become checkable, and their checked state is read from
            // contract by position. Other orders open goods detail unless they are delivering or
            // have a trade offer, in which case they open the trade list.
            if (order.isSelectable) {
                updateOnClickImpl(onSelectionClick)
                containerView.setCheckable(true)
                containerView.setChecked(contract.isSelected(pos))
            } else if (!order.isDelivering && !order.hasTradeOffer) {
                updateOnClickImpl(onGoodsDetailsClick)
                containerView.setCheckable(false)
            } else {
                updateOnClickImpl(onOpenTradeListClick)
                containerView.setCheckable(false)
            }
            // Failed, successful and refunding orders never show a count-down. Any other state
            // shows one only while time remains, so an expired deadline at 0 seconds shows just
            // the status.
            when (order.state) {
                OrderDescriptor.FAILED_CANCELED, OrderDescriptor.FAILED_TIMEOUT, OrderDescriptor.FAILED,
                OrderDescriptor.SUCCESS, OrderDescriptor.REFUNDING -> {
                    bindStatusText(
                        containerView, order, "", countDownMeasurePaint, onOpenTradeListClick, onBillOrderDetailsClick
                    )
                }
                else -> {
                    if (remainingSeconds <= 0L) {
                        bindStatusText(
                            containerView, order, "", countDownMeasurePaint, onOpenTradeListClick,
                            onBillOrderDetailsClick
                        )
                    } else {
                        bindStatusText(
                            containerView, order, CountDownFormatter.format(remainingSeconds), countDownMeasurePaint,
                            onOpenTradeListClick, onBillOrderDetailsClick
                        )
                    }
                }
            }
        }

        /**
         * Draws the name, icon and price area. priceColor defaults to the theme price colour; it
         * is evaluated at call time from the given view. When goods is null, the name and icon are
         * left as they were.
         */
        fun bindContent(
            orderType: OrderType,
            item: BillOrder,
            desc: CharSequence,
            containerView: GoodsItemFullWidthView,
            priceColor: Int = containerView.color(OrderIconRes.priceColor)
        ) {
            val goods = item.goods
            if (goods != null) {
                if (item.isBundle) {
                    containerView.setName(item.displayName(containerView.resources))
                } else {
                    containerView.setName(goods.name)
                }

                containerView.updateIcon(
                    item.isBundle,
                    goods.iconUrl,
                    item.iconLabel,
                    item.assetInfo,
                    goods.rarityColor,
                    goods.qualityColor,
                    item.assetExtras,
                    item.previewInfo,
                    item.tagInfo,
                    goods = item.goods
                )
            }

            when (orderType) {
                OrderType.SELL -> {
                    // For sell orders the caller's prepared text is shown at 14 dp.
                    containerView.setPrice(desc, priceColor, containerView.resources.dp(14))
                }
                // Rent orders ignore desc. They show a formatted rent description at 15 dp, plus
                // the deposit, with 0.0 used when none is set.
                OrderType.RENT -> {
                    containerView.setPrice(
                        with(RentDescriptionFormatter) { item.describe(containerView.resources) },
                        containerView.color(OrderIconRes.rentColor),
                        containerView.resources.dp(15)
                    )

                    containerView.setRentInfo(
                        (item.deposit ?: 0.0).formatDecimal(),
                        PriceCalculator.depositLabel(item, containerView.resources),
                        alpha = 0.38f,
                        labelColor = PriceCalculator.depositColor(item),
                        iconRes = PriceCalculator.rentIcon(containerView.resources, item.assetInfo, item.goods),
                        onPromptClick = RentPromptAction(containerView)
                    )
                }
                else -> Unit
            }

            if (item.isBundle) {
                containerView.setPackageAsset(item.assetInfo, item.assetExtras)
            } else {
                containerView.setAssetInfo(item.goods, item.assetInfo, showTags = false)
            }
        }

    }

    /**
     * Opens the deposit prompt dialog from the rent info area; its confirm action is EmptyAction,
     * so confirming only closes the prompt flow.
     */
    private class RentPromptAction(private val containerView: GoodsItemFullWidthView) : () -> Unit {

        override fun invoke() {
            runRentPrompt()
        }

        private object EmptyAction : () -> Unit {

            override fun invoke() {
                // Do nothing!
            }

        }

        private fun runRentPrompt() {
            val config = RentPromptTextConfigs.depositPrompt()
            config.showPromptDialog(
                containerView.context,
                onConfirm = EmptyAction
            )
        }

    }

    /**
     * The icon opens the order detail when the order has a trade offer, else the goods detail;
     * either way the icon container is passed as the clicked view.
     */
    private class GoodsIconClickAction(
        private val order: BillOrder,
        private val onBillOrderDetailsClick: (View) -> Unit,
        private val containerView: GoodsItemFullWidthView,
        private val onGoodsDetailsClick: (View) -> Unit
    ) : () -> Unit {

        override fun invoke() {
            if (order.hasTradeOffer) {
                onBillOrderDetailsClick(containerView.binding.goodsIconContainer)
            } else {
                onGoodsDetailsClick(containerView.binding.goodsIconContainer)
            }
        }

    }

    /**
     * These lambdas read the order and position fields when they run, not when they are created,
     * so they always act on the latest bound order.
     */
    private val openTradeListClick: (View) -> Unit = {
        showGoodsDetailsInMain(order, containerView)
    }

    private val billOrderDetailsClick: (View) -> Unit = {
        openOrderDetails(order, containerView)
    }

    /**
     * Flips the selection for this position, then calls bind again so the checkbox and every other
     * part of the row reflect the new state.
     */
    private val selectionClick: (View) -> Unit = {
        contract.setSelected(position, !contract.isSelected(position))
        bind(position, order)
    }

    private val holdOrderClick: (View) -> Unit = {
        showOrderInfo(order, it)
    }

    private val goodsDetailsClick: (View) -> Unit = {
        openGoodsDetails(order, containerView)
    }

    // Forwards item clicks to the handler most recently chosen in [bindItem].
    private val clickListenerAdapter = object : ClickListener() {
        // Before the first bindItem, clickListener is null and a tap does nothing.
        override fun onViewClick(view: View) {
            clickListener?.invoke(view)
        }
    }

    /**
     * Set only through the updateOnClickImpl callback that bindItem passes to bindActions.
     */
    private var clickListener: ((View) -> Unit)? = null

    /**
     * -1 until the first bind.
     */
    private var position = -1

    /**
     * Reading this before the first bind throws, so the init lambda and scheduleCountDownRefresh
     * depend on bind having run.
     */
    private lateinit var order: BillOrder

    /**
     * Built lazily from the state view's text size times the same factor as the count-down span,
     * so centring under the button measures the text at its drawn size.
     */
    val countDownPaint: Paint by lazy {
        containerView.createTextPaint(Color.BLACK).apply {
            textSize = containerView.stateView.textSize * 1.1666666f
        }
    }

    /**
     * The assetInfo lambda is deferred, so it reads the order bound at click time. The action
     * button is held at a 72 dp minimum width, which the count-down padding is measured against.
     */
    init {
        DialogRoutes.setupItemClick(
            itemView,
            clickListenerAdapter,
            true,
            assetInfo = { order.assetInfo },
            additionalConditions = NullStringSupplier
        )

        containerView.actionButton.minWidth = containerView.resources.dp(72)
    }

    /**
     * Supplies null for the additionalConditions of the item click setup.
     */
    private object NullStringSupplier : () -> String? {
        override fun invoke(): String? {
            return null
        }
    }

    /**
     * Self-responsible (i.e. updates its own 'on-click' listeners).
     */
    fun bindItem(
        position: Int,
        order: BillOrder
    ) {
        // The last lambda records whichever handler bindActions picks into clickListener, which
        // the click adapter then calls.
        bindActions(
            containerView, position, order, contract, countDownPaint,
            onOpenTradeListClick = openTradeListClick,
            onBillOrderDetailsClick = billOrderDetailsClick,
            onGoodsDetailsClick = goodsDetailsClick,
            onSelectionClick = selectionClick,
            onHoldBillOrderClick = holdOrderClick,
            updateOnClickImpl = { clickListener = it }
        )
        // Each rebind posts the next refresh, so refresh, bindItem and this call form a loop that
        // updates the count-down until the holder no longer exists.
        scheduleCountDownRefresh()
    }

    /**
     * One runnable instance is kept, so the same object is posted on every refresh.
     */
    private val refreshRunnable = Runnable {
        refreshIfAttached()
    }

    /**
     * When exists() is false the refresh loop stops, because bindItem is not called and nothing
     * new is posted.
     */
    private fun refreshIfAttached() {
        if (!this.exists()) {
            // In case this ViewHolder is detached from screen.
        } else {
            bindItem(position, order)
        }
    }

    /**
     * Passes the deadline to the view, which decides when to run the refresh.
     */
    fun scheduleCountDownRefresh() {
        containerView.postCountDownRefresh(refreshRunnable, order.countDownDeadline)
    }

    /**
     * The order and position are stored first, because bindItem, the refresh and the click lambdas
     * all read these fields.
     */
    @SuppressLint("SetTextI18n")
    override fun bind(dataPosition: Int, item: BillOrder) {
        order = item
        this.position = dataPosition

        val orderType = orderType

        val priceText = SpannableStringBuilder()

        val goods = item.goods
        // Countable goods from an auction or sell order show their quantity text instead of a
        // price. Any other source, including a value that matches no SortType and makes find
        // return null, falls to the else branch and shows the formatted price.
        if (goods?.isCountable == true) {
            when (SortType.values().find { it.value == item.orderSourceValue }) {
                SortType.AUCTION_ORDER, SortType.SELL_ORDER -> {
                    priceText.appendSpanned(
                        item.quantityText
                    )
                }
                else -> {
                    priceText.appendSpanned(
                        CurrencyFormatter.formatCurrencyFromDefault(
                            item.price.toDoubleSafe()
                        )
                    )
                }
            }.exhaustive
        } else {
            priceText.appendSpanned(
                CurrencyFormatter.formatCurrencyFromDefault(
                    item.price.toDoubleSafe()
                )
            )
        }

        // Static content is drawn first. bindItem then sets the clicks and the count-down and
        // starts the refresh loop.
        bindContent(orderType, item, priceText, containerView)

        bindItem(dataPosition, item)
    }
}
