/*
 * Binds one row of the purchase history list: goods name, icon and price, a status line, and
 * either a cancel button, batch fold controls or rent details depending on the row and trade type.
 * The fragment's paging code calls bind2, which stores the row and then calls exactly one of
 * bindBatchOrder, bindSingleOrder or bindRentOrder. Each of these ends in bindPrices, which writes
 * the status line. The click listener and refresh runnable read the stored item, so they always
 * act on whatever row was bound last. A successful cancel request changes the stored order in
 * place and runs bind2 again.
 */
package auction.history.viewholder

import android.annotation.SuppressLint
import android.content.Context
import android.os.SystemClock
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.R
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.model.config.RentPromptTextConfigs
import com.netease.buff.core.network.MessageResult
import com.netease.buff.market.activity.purchases.BuyHistoryFragment
import com.netease.buff.market.model.BillOrder
import com.netease.buff.market.network.response.OrderHistoryResponse
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthWithHeaderView
import currency.formatCurrency
import extensions.appendSpanned
import extensions.color
import extensions.formatPrice
import extensions.formatString
import util.getColor
import util.getString
import extensions.gone
import extensions.launchOnUI
import extensions.remainingTime
import extensions.scheduleAt
import extensions.show
import extensions.string
import extensions.truncate
import extensions.withIOContext
import kotlinx.coroutines.Job
import listener.ClickListener
import orders.BuyHistoryItem
import order.OrderDescriptor
import order.OrderMode
import order.OrderType
import origin.OriginPage
import orders.RentInfoFormatter
import orders.RentOrderFormatter
import app.paging.PagingItemBinder
import prompt.showPrompt
import request.CancelBuyOrderRequest
import app.endpoints.OkResult
import ui.dialog.DelayHelper
import ui.dialog.DialogBuilderHelper
import ui.dialog.HighlightTextFormatter
import app.userinfo.config.UserInfoConfigStore
import extensions.ellipsize

/**
 * Common [PagingItemBinder] in [BuyHistoryFragment].
 */
class BuyHistoryItemViewHolder(private val view: GoodsItemFullWidthWithHeaderView,
                               private val tradeType: BuyHistoryFragment.Options.TradeType,
                               private val onClick: (BuyHistoryItem) -> Unit) : RecyclerView.ViewHolder(view), PagingItemBinder<BuyHistoryItem> {

    /**
     * Set on every bind2 call; the click listener, refresh runnable and bindPrices all read it, so
     * none of them may run before the first bind.
     */
    private lateinit var item: BuyHistoryItem

    /**
     * Position from the last bind2, kept so that a finished cancel request can rebind the same
     * row.
     */
    private var dataPosition = 0

    /**
     * One shared listener for the cancel button, attached only when an order is manual and still
     * waiting for delivery.
     */
    private val clickListener = object : ClickListener() {
        override fun onViewClick(v: View) {
            val context = view.context
            val now = SystemClock.elapsedRealtime()
            // cancelAvailableAt maps goodsId to an elapsedRealtime timestamp after which
            // cancelling is allowed; a missing entry counts as "not yet".
            val duration = BuyHistoryFragment.cancelAvailableAt[item.order.goodsId]
            // Confirmation is asked only once the stored time has passed; otherwise a wait toast
            // is shown.
            if (duration != null && now >= duration) {
                DialogBuilderHelper.builder(context)
                    .setMessage(R.string.string_cancel_buy_prompt_header)
                    .setPositiveButton(R.string.string_confirm) { _, _ ->
                        val buyOrderId = item.order.buyOrderId
                        // A null orderType is sent as SELL.
                        cancelBuying(buyOrderId, item.order.goodsId, item.order.orderType ?: OrderType.SELL)
                    }
                    .setNegativeButton(R.string.string_cancel, null)
                    .setCancelable(false)
                    .show()
            } else {
                // Minutes left until cancelling is allowed, rounded up
                val delay = duration?.let { (it - now + 60 * 1000 - 1) / (60 * 1000) } ?: 15L
                // Example: 90,000 ms left gives (90,000 + 59,999) / 60,000 = 2 minutes in integer
                // division; with no stored time the toast says 15.
                BuffActivity.toast(context, formatString(R.string.string_cancel_buy_wait, delay), Toast.LENGTH_LONG)
            }
        }
    }

    /**
     * Rebuilds only the status line for the current item, so the countdown text can change once
     * its deadline passes.
     */
    private val refreshRunnable = Runnable {
        bindPrices(item)
    }

    /**
     * Runs once per holder: the cancel button label is set here, and bind functions only show or
     * hide the button.
     */
    init {
        view.assetView.actionButtonLight.apply {
            show()
            text = string(R.string.string_cancel_buying)
        }
        // The config is read only at construction, so a holder keeps its header-click behaviour
        // even if the current game changes later.
        if (UserInfoConfigStore.isBillOrderConfirmedForGame(PersistentConfig.currentGame)) {
            view.setOnClickOnItemHeaderTimeView {
                DialogBuilderHelper.builder(view.context)
                    .setTitle(R.string.string_auction_return_history_manual_tip)
                    .setMessage(R.string.item_action_process_manual_notify_desc)
                    .setPositiveButton(R.string.confirm) { _, _ -> }
                    .show()
            }
        }
    }

    /**
     * Sends the cancel request on the IO context and handles the result on the UI; the returned
     * Job is not kept.
     */
    private fun cancelBuying(biddingId: String, goodsId: String, orderType: OrderType): Job {
        return launchOnUI {
            // Transient state stops RecyclerView from recycling this view while the request is in
            // flight, so the button it updates stays attached to this row.
            view.setHasTransientState(true)
            val button = view.assetView.actionButtonLight
            button.setLoading()
            // The timer starts before the request; the result is handled only after both the
            // request and await have finished.
            val delay = DelayHelper.Timer()
            val result = withIOContext {
                CancelBuyOrderRequest(biddingId, goodsId, orderType).fetch()
            }
            delay.await()
            view.setHasTransientState(false)
            // Results of any other type fall through without restoring the button or the
            // transient-state flag already cleared above.
            when (result) {
                is OkResult<*> -> {
                    button.gone()
                    // Marks the order as cancelled on the shared order object, then rebinds so the
                    // status line and button reflect it without reloading the page.
                    item.order.state = OrderDescriptor.FAILED_CANCELED
                    item.order.stateText = getString(R.string.order_status_tip_canceled_by_billing_center)
                    bind2(dataPosition, item)
                }
                is MessageResult -> {
                    // On an error message the button leaves its loading state and the message is
                    // shown as a toast.
                    button.revert()
                    BuffActivity.toast(view.context, result.message, Toast.LENGTH_LONG)
                }
            }
        }
    }

    /**
     * Shows the order's status line: the batch state, the manual confirmation state (with a countdown while it
     * is pending), or the order's own state text.
     */
    private fun bindPrices(buyHistoryBillOrder: BuyHistoryItem) {
        // The status line is built from the stored item; the parameter is used only for this
        // goodsId check.
        val order = buyHistoryBillOrder.order
        val goodsId = order.goodsId
        // Returns early when the goodsId differs from the stored item's, so the status line of a
        // row now showing other goods is left alone.
        if (goodsId != item.order.goodsId) {
            return
        }
        // Batch rows show the batch state text in the batch state colour, or light grey when the
        // state is null.
        if (item.batchOrderInfo != null) {
            val priceBytesValidator = item.batchOrderInfo!!.batchStateText
            val priceTextValidator = item.batchOrderInfo!!.state
            view.assetView.setState(priceBytesValidator, getColor(priceTextValidator?.colorResId ?: R.color.textColorGrey_Light), maxLines = 1)
        } else {
            // For manual orders waiting for delivery the status text is kept whole; in every other
            // case postprocess passes it through truncate(12).
            val manualSellingAndToBeDelivered = order.mode == OrderMode.MANUAL.value && order.state == OrderDescriptor.TO_BE_DELIVERED
            fun postprocess(text: String) = if (!manualSellingAndToBeDelivered) {
                text.truncate(12)
            } else {
                text
            }

            // Manual-confirm orders pick one of three layouts from manualConfirmData; all other
            // orders show stateText in their state colour.
            if (order.isManualConfirm && order.manualConfirmData != null) {
                val manualConfirmData = order.manualConfirmData!!
                // Finished: text, then statusText, with a line break only when text is non-empty;
                // maxLines is 1, so mostly the first line shows.
                if (manualConfirmData.isFinished) {
                    view.assetView.let {
                        it.setState(postprocess(SpannableStringBuilder().apply {
                            manualConfirmData.text?.let {
                                appendSpanned(it)
                            }
                            manualConfirmData.statusText?.let { status ->
                                val prev = manualConfirmData.text
                                if (prev != null && prev.isNotEmpty()) {
                                    appendSpanned("\n")
                                }
                                appendSpanned(status)
                            }
                        }.toString()), manualConfirmData.color, maxLines = 1)
                    }
                } else if (manualConfirmData.isPending) {
                    // Time left is measured to the order deadline, not to anything in
                    // manualConfirmData.
                    val refundTimeLeft = remainingTime(item.order.deadline)
                    val countDown = HighlightTextFormatter.formatCountdown(refundTimeLeft)
                    // While time remains, the row shows the prompt text (falling back to
                    // stateText), a line break and the countdown, over up to two lines.
                    if (refundTimeLeft > 0L) {
                        view.assetView.let {
                            it.setState(postprocess(SpannableStringBuilder().apply {
                                val prev = manualConfirmData.text ?: item.order.stateText
                                prev?.let { text -> appendSpanned(text) }
                                if (prev?.isNotEmpty() == true) {
                                    appendSpanned("\n")
                                }
                                appendSpanned(countDown)
                            }.toString()), manualConfirmData.color, maxLines = 2)
                        }
                        // Reruns bindPrices at the deadline, where refundTimeLeft is no longer
                        // positive and the else branch drops the countdown.
                        view.assetView.scheduleAt(refreshRunnable, item.order.deadline)
                    } else {
                        // Deadline passed: only the prompt text or stateText remains, on one line.
                        view.assetView.setState(postprocess(SpannableStringBuilder().apply {
                            val prev = manualConfirmData.text ?: item.order.stateText
                            prev?.let { text -> appendSpanned(text) }
                        }.toString()), manualConfirmData.color, maxLines = 1)
                    }
                } else {
                    // Neither finished nor pending: the text falls back to stateText and then to
                    // an empty string.
                    val prerequisiteText = manualConfirmData.text ?: item.order.stateText ?: ""
                    // The order's state colour is used only when the confirm data has no raw
                    // colour of its own.
                    val stateColor = if (manualConfirmData.rawColor == null) {
                        getColor(order.state?.colorRes ?: R.color.textColorGrey_Light)
                    } else {
                        manualConfirmData.color
                    }
                    view.assetView.setState(postprocess(prerequisiteText), stateColor, maxLines = 1)
                }
            } else {
                // A null stateText shows as empty, and a null state uses light grey.
                view.assetView.setState(postprocess(item.order.stateText ?: ""),
                        getColor(item.order.state?.colorRes ?: R.color.textColorGrey_Light), maxLines = 1)
            }
        }
    }

    /**
     * Picks the layout from the fragment's trade type and the row flags, then binds the shared
     * item parts and background.
     */
    @SuppressLint("SetTextI18n")
    override fun bind2(dataPosition: Int, item: BuyHistoryItem) {
        // Both fields must be set before any layout code runs, because bindPrices and the
        // listeners read them, not the parameters.
        this.dataPosition = dataPosition
        this.item = item
        when {
            // SELL rows let the name wrap freely. A batch row takes priority; otherwise dimmed
            // rows use the single-order layout and the rest use the rent layout, whose SELL branch
            // shows the plain price.
            tradeType == BuyHistoryFragment.Options.TradeType.SELL -> {
                view.assetView.getNameView().maxLines = Int.MAX_VALUE
                when {
                    item.batchOrderInfo != null -> {
                        bindBatchOrder(item, item.batchOrderInfo)
                    }
                    item.isDimmed -> {
                        bindSingleOrder(item.order)
                    }
                    item.isDimmed.not() -> {
                        bindRentOrder(item.order)
                    }
                }
            }
            // Rent tabs keep the name on one line with a trailing ellipsis and always use the rent
            // layout.
            tradeType == BuyHistoryFragment.Options.TradeType.RENT_IN_TO_RETURN || tradeType == BuyHistoryFragment.Options.TradeType.RENT_IN || tradeType == BuyHistoryFragment.Options.TradeType.RENT_OUT -> {
                view.assetView.getNameView().apply {
                    maxLines = 1
                    ellipsize = TextUtils.TruncateAt.END
                }
                bindRentOrder(item.order)
            }
        }

        // Row taps go to onClick with the whole item, not only the order.
        view.bindItem(item.order.game, {
            onClick(item)
        }, compact = false, originPage = OriginPage.BUYING_HISTORY)

        // The wear bar fade colour is set to the same colour as the background so it blends into
        // the row.
        if (item.isDimmed) {
            view.setBackgroundColor(view.color(R.color.dimmed_background_light))
            view.assetView.setWearOutFadeColor(getColor(R.color.dimmed_background_light))
        } else {
            view.setBackgroundColor(view.color(R.color.listitem_background_light))
            view.assetView.setWearOutFadeColor(getColor(R.color.listitem_background_light))
        }
    }

    /**
     * Binds a non-batch row with the plain price, and the cancel button only for manual orders
     * waiting for delivery.
     */
    private fun bindSingleOrder(billOrder: BillOrder) {
        // Name and icon are bound only when goods is non-null; otherwise those views keep what the
        // previous row set.
        view.bindHeader(billOrder.createdTime, billOrder.isManualConfirm)

        view.assetView.let { assetView ->
            billOrder.goods?.let { good ->
                if (billOrder.isBundle) {
                    assetView.setName(billOrder.bundleName(assetView.resources))
                } else {
                    assetView.setName(good.name)
                }
                assetView.bindAsset(billOrder.isBundle,
                        good.iconUrl,
                        billOrder.assetId,
                        billOrder.game,
                        billOrder.paintWear,
                        goods = good)
            }

            assetView.setPrice(billOrder.priceText, view.color(R.color.textColorRed_Light), lineSpacingMultiplier = 0F)

            assetView.actionButtonLight.apply {
                if (billOrder.mode == OrderMode.MANUAL.value && billOrder.state == OrderDescriptor.TO_BE_DELIVERED) {
                    show()
                    setOnClickListener(clickListener)
                } else {
                    gone()
                }
            }
        }
        bindPrices(item)

        // The fold arrow, icon and count are hidden because a recycled holder may last have shown
        // a batch row.
        view.assetView.actionButtonLight.reset()
        view.assetView.binding.let {
            it.expandArrow.gone()
            it.foldIcon.gone()
            it.foldCount.gone()
        }
    }

    /**
     * Binds a folded group of orders: the total price of the batch, a count such as "x3", and an
     * arrow showing whether the group is expanded.
     */
    private fun bindBatchOrder(item: BuyHistoryItem, batchOrderInfo: OrderHistoryResponse.BatchOrderInfo) {
        val order = item.order
        view.bindHeader(order.createdTime, order.isManualConfirm)
        view.assetView.let { assetView ->
            order.goods?.let { good ->
                if (order.isBundle) {
                    assetView.setName(order.bundleName(assetView.resources))
                } else {
                    assetView.setName(good.name)
                }
                // Extra info, wear and stickers are hidden for a batch, since one icon stands for
                // several assets.
                assetView.bindAsset(order.isBundle,
                        good.iconUrl,
                        order.assetId,
                        order.game,
                        order.paintWear,
                        goods = order.goods,
                        showExtraInfo = false)
                assetView.hideWearInfo()
                assetView.hideStickers()
            }
        }
        view.assetView.setPrice(formatCurrency(batchOrderInfo.totalPrice), view.color(R.color.textColorRed_Light), lineSpacingMultiplier = 0F)

        bindPrices(item)

        // Batches never offer the cancel button.
        view.assetView.actionButtonLight.gone()
        view.assetView.binding.let {
            it.expandArrow.show()
            it.foldIcon.show()
            it.foldCount.show()
            val size = batchOrderInfo.count
            val sizeSection = "x$size"
            it.foldCount.text = sizeSection
            // The arrow points down (0°) for an expanded group and sideways (90°) for a folded
            // one.
            if (item.isExpanded) {
                // 展开
                it.expandArrow.rotation = 0f
            } else {
                // 收起
                it.expandArrow.rotation = 90f
            }
        }
    }

    /**
     * Binds a row with the price line chosen by trade type, and for rent tabs also the rent
     * details block.
     */
    private fun bindRentOrder(billOrder: BillOrder) {
        view.bindHeader(billOrder.createdTime, billOrder.isManualConfirm)
        view.assetView.let { assetView ->
            billOrder.goods?.let { good ->
                if (billOrder.isBundle) {
                    assetView.setName(billOrder.bundleName(assetView.resources))
                } else {
                    assetView.setName(good.name)
                }
                assetView.bindAsset(billOrder.isBundle,
                        good.iconUrl,
                        billOrder.assetId,
                        billOrder.game,
                        billOrder.paintWear,
                        goods = billOrder.goods)
            }

            when (tradeType) {
                BuyHistoryFragment.Options.TradeType.SELL -> {
                    assetView.setPrice(billOrder.priceText, view.color(R.color.textColorRed_Light), lineSpacingMultiplier = 0F)
                }
                BuyHistoryFragment.Options.TradeType.RENT_IN_TO_RETURN,
                BuyHistoryFragment.Options.TradeType.RENT_IN,
                BuyHistoryFragment.Options.TradeType.RENT_OUT -> {
                    // Rent tabs replace the price with a rent status line in a smaller font with
                    // line spacing 2.
                    assetView.setPrice(with(RentOrderFormatter) { billOrder.rentStatusText(assetView.resources) }, assetView.color(R.color.textColorRed_Light),
                            assetView.resources.getDimensionPixelSize(R.dimen.textFontSizeSmaller), lineSpacingMultiplier = 2F)
                    val labelWidth = RentInfoFormatter.labelWidth(view.resources, billOrder.game, billOrder.goods)
                    // A missing rent unit price is shown as the formatted value of 0.0.
                    val rentPrice = formatPrice(billOrder.rentUnitPrice ?: 0.0)
                    val statusColor = RentInfoFormatter.statusColor(billOrder)
                    // The label column uses 0.38 of the width and a measured label width; tapping
                    // the block opens the prompt that matches this holder's trade type.
                    view.assetView.setRentInfo(rentPrice, RentInfoFormatter.rentText(billOrder, assetView.resources),
                            labelWidthRatio = 0.38F, statusColor = statusColor, labelWidth = labelWidth) {
                        showRentPrompt(assetView.context, tradeType)
                    }
                }
                else -> {
                }
            }

            // Same cancel-button rule as in bindSingleOrder, so a rent-layout row can also start a
            // cancel request.
            assetView.actionButtonLight.apply {
                if (billOrder.mode == OrderMode.MANUAL.value && billOrder.state == OrderDescriptor.TO_BE_DELIVERED) {
                    show()
                    setOnClickListener(clickListener)
                } else {
                    gone()
                }
            }
        }

        bindPrices(item)

        // Fold controls are hidden here for the same recycling reason as in bindSingleOrder.
        view.assetView.actionButtonLight.reset()
        view.assetView.binding.let {
            it.expandArrow.gone()
            it.foldIcon.gone()
            it.foldCount.gone()
        }
    }

    /**
     * Both rent-in tabs share one prompt and rent-out has its own; any other trade type shows
     * nothing. Each prompt is shown at once and its confirm callback does nothing.
     */
    private fun showRentPrompt(context: Context, tradeType: BuyHistoryFragment.Options.TradeType) {
        when (tradeType) {
            BuyHistoryFragment.Options.TradeType.RENT_IN_TO_RETURN,
            BuyHistoryFragment.Options.TradeType.RENT_IN -> {
                RentPromptTextConfigs.rentInPrompt().showPrompt(context, showAtOnce = true, onConfirm = {})
            }
            BuyHistoryFragment.Options.TradeType.RENT_OUT -> {
                RentPromptTextConfigs.rentOutPrompt().showPrompt(context, showAtOnce = true, onConfirm = {})
            }
            else -> {

            }
        }
    }
}
