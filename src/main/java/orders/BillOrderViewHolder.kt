/*
 * Binds a sell-side bill order into a full-width goods row and keeps its header up to date. bind
 * stores the item and its position, fills the shared content through DeliveryOrderBinder, then
 * calls bindOrder to choose the header. Manual-confirm data takes precedence in that choice;
 * otherwise mode decides between pending actions and a settling header. Countdown and pending
 * states post refreshRunnable at their deadline, which calls bindOrder again with the stored
 * fields. Because of that, order and position must be set by bind before any listener or runnable
 * fires.
 */
package orders

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.entry.MainActivity
import com.netease.buff.market.model.BillOrder
import com.netease.buff.market.view.GoodsItemFullWidthWithColorHeaderView
import com.netease.buff.store.delivery.DeliveryOrderBinder
import listener.ClickListener
import modes.OrderMode
import app.listing.router.OrderDetailNavigator
import app.paging.PagingItemBinder
import app.paging.SelectionPolicy
import res.Colors
import res.Strings
import routes.DialogRoutes
import res.OrderIconRes
import order.OrderType
import ui.dialog.DialogBuilderHelper
import ui.dialog.HighlightTextFormatter
import utils.appendStyled
import extensions.asLaunchable
import extensions.color
import utils.createPaint
import util.dpToPx
import extensions.isAttached
import utils.millisUntil
import utils.postAt
import utils.toBackgroundColor

/**
 * mode decides which branch bindOrder takes for orders without manual-confirm data, and contract
 * holds the selection state keyed by position.
 */
class BillOrderViewHolder(val mode: OrderMode, val containerView: GoodsItemFullWidthWithColorHeaderView, val contract: SelectionPolicy) : RecyclerView.ViewHolder(containerView), PagingItemBinder<BillOrder> {

    companion object {
        /**
         * Always returns null; it is passed as nameProvider when the dialog builder is attached in
         * init.
         */
        private object NullStringSupplier : () -> String? {
            override fun invoke(): String? {
                return null
            }
        }

        /**
         * Does nothing when the manual-mode dialog's OK button is pressed.
         */
        private object NoOpDialogListener : (DialogInterface, Int) -> Unit {
            override fun invoke(dialog: DialogInterface, which: Int) {
            }
        }
    }

    /**
     * Set by bind before bindOrder runs; being lateinit, any listener or runnable that fires
     * before the first bind throws UninitializedPropertyAccessException.
     */
    lateinit var order: BillOrder
    /**
     * Stays -1 until the first bind; toggleListener and refreshRunnable use it as the row's
     * position.
     */
    var position: Int = -1

    /**
     * Toggle the row's selection, then rebind so the row shows the new state at once.
     */
    private val toggleListener: (View) -> Unit = {
        contract.setSelected(position, !contract.isSelected(position))
        bind(position, order)
    }
    /**
     * These listeners read order when clicked rather than when created, so after the holder is
     * recycled they act on the order bound most recently.
     */
    private val assetClickListener: (View) -> Unit = {
        DeliveryOrderBinder.openOrderDetails(order, containerView.assetView)
    }
    private val stateClickListener: (View) -> Unit = {
        DeliveryOrderBinder.onOrderActionClick(order, containerView.assetView)
    }
    private val iconClickListener: (View) -> Unit = {
        DeliveryOrderBinder.showOrderInfo(order, it)
    }
    private val activityClickListener: (View) -> Unit = {
        (containerView.assetView.context as? MainActivity)?.showGoods(order.assetInfo().goodsId())
    }
    private val detailClickListener: (View) -> Unit = {
        startDetailActivity()
    }

    /**
     * Set to detailClickListener by bindOrder, or through the callback given to
     * DeliveryOrderBinder.bindActions in pending mode; while null, icon clicks do nothing.
     */
    private var clickListener: ((View) -> Unit)? = null

    /**
     * Looks up clickListener at click time, so the listener attached once in init follows every
     * later rebind.
     */
    private val iconListener = object : ClickListener() {
        override fun onViewClick(view: View) {
            clickListener?.invoke(view)
        }
    }

    /**
     * Built on first use, which is the first pending bind; the size is 1.1666666 times the state
     * view's text size, so 12px state text gives 14px.
     */
    private val textPaint by lazy {
        containerView.createPaint(Color.BLACK).apply {
            textSize = containerView.assetView.stateView.textSize * 1.1666666f
        }
    }

    /**
     * Uses the current fields, so a refresh posted for an earlier order redraws whatever order is
     * bound now.
     */
    private val refreshRunnable = Runnable {
        bindOrder(position, order)
    }

    /**
     * Looks up the detail screen by order id and game id; manual-confirm orders open it in
     * MANUAL_CONFIRM mode, all others in AUTO_DETECT.
     */
    private fun startDetailActivity() {
        OrderDetailNavigator.open(containerView.assetView.context.asLaunchable(), order.orderId(), order.gameId(), idType = OrderDetailNavigator.IdType.ID, confirmMode = if (order.isManualConfirm()) {
            OrderDetailNavigator.ConfirmMode.MANUAL_CONFIRM
        } else {
            OrderDetailNavigator.ConfirmMode.AUTO_DETECT
        })
    }

    /**
     * The colour comes from the order state's colour resource, or Colors.defaultState when the
     * state is null; the background is derived from that same colour, and missing status text
     * becomes an empty string.
     */
    fun bindTitle(order: BillOrder) {
        val color = color(order.state()?.colorRes() ?: Colors.defaultState)
        containerView.setHeaderText(order.statusText() ?: "", false, color, color.toBackgroundColor())
    }

    @SuppressLint("SetTextI18n")
    fun bindOrder(adapterPosition: Int, order: BillOrder) {
        // Compares with the stored order by equals; a call with any other order returns without
        // touching the views.
        if (order != this.order) {
            return
        }
        // Manual-confirm orders that carry data take this path whatever the mode. Every branch
        // sends icon clicks to the detail screen and hides the asset's state view in favour of the
        // header.
        if (order.isManualConfirm() && order.manualConfirmData() != null) {
            clickListener = detailClickListener
            order.manualConfirmData()!!.let { data ->
                if (data.isCompleted()) {
                    containerView.setHeaderAction(data.actionText(), {
                        startDetailActivity()
                    }, data.actionTextColor())
                    containerView.assetView.showState(null)
                    containerView.setHeaderText(data.completedText(), true, data.headerColor(), data.headerBackgroundColor())
                } else if (data.isCountingDown()) {
                    // Milliseconds left until confirmDeadline; zero or less means the deadline has
                    // passed.
                    val remaining = this.order.confirmDeadline().millisUntil()
                    val remainTimeText = HighlightTextFormatter.formatRemaining(remaining)
                    containerView.setHeaderAction(data.actionText(), {
                        startDetailActivity()
                    }, data.actionTextColor())
                    containerView.assetView.showState(null)
                    // Once the deadline has passed, the header leaves out the countdown and no
                    // refresh is posted. A leading space is still added when the formatted
                    // remaining text is non-empty.
                    if (remaining <= 0) {
                        containerView.setHeaderText(SpannableStringBuilder().apply {
                            data.stateText()?.let {
                                if (!remainTimeText.isNullOrEmpty()) {
                                    appendStyled(" ")
                                }
                                appendStyled(it)
                            } ?: this@BillOrderViewHolder.order.statusText()
                        }.toString(), true, data.headerColor(), data.headerBackgroundColor())
                    } else {
                        // The header reads the remaining time, then a space, then the state text;
                        // the builder is flattened to a plain String.
                        containerView.setHeaderText(SpannableStringBuilder().apply {
                            appendStyled(remainTimeText)
                            data.stateText()?.let {
                                if (!remainTimeText.isNullOrEmpty()) {
                                    appendStyled(" ")
                                }
                                appendStyled(it)
                            } ?: this@BillOrderViewHolder.order.statusText()
                        }.toString(), true, data.headerColor(), data.headerBackgroundColor())
                        // Detached rows post no refresh, so only attached rows schedule a redraw
                        // at the deadline.
                        if (!containerView.isAttached()) {
                            return
                        }
                        // Re-bind when the countdown deadline is reached
                        containerView.postAt(refreshRunnable, this.order.confirmDeadline())
                    }
                } else {
                    // If either the state text or the custom colour is missing, colours fall back
                    // as follows: with no custom colour the order state supplies them, otherwise
                    // headerColor does. The text falls back from stateText to statusText to an
                    // empty string.
                    if (data.stateText().isNullOrEmpty() || data.customColor() == null) {
                        val color = if (data.customColor() == null) {
                            color(order.state()?.colorRes() ?: Colors.defaultState)
                        } else {
                            data.headerColor()
                        }
                        containerView.setHeaderAction(data.actionText(), {
                            startDetailActivity()
                        }, data.actionTextColor())
                        containerView.assetView.showState(null)
                        containerView.setHeaderText(data.stateText() ?: order.statusText() ?: "", true, color, color.toBackgroundColor())
                    } else {
                        containerView.setHeaderAction(data.actionText(), {
                            startDetailActivity()
                        }, data.actionTextColor())
                        containerView.assetView.showState(null)
                        containerView.setHeaderText(data.stateText(), true, data.headerColor(), data.headerBackgroundColor())
                    }
                }
            }
        } else {
            // Without manual-confirm data the mode decides; modes other than PENDING and SETTLING
            // leave the header and clickListener as they were.
            when (mode) {
                OrderMode.PENDING -> {
                    bindTitle(order)
                    // this.order equals order here, because of the check at the top.
                    bindPending(adapterPosition, this.order)
                }

                OrderMode.SETTLING -> {
                    bindTitle(order)
                    // Settling rows show the status text as a header action that opens the detail
                    // screen.
                    containerView.setHeaderAction(order.statusText(), {
                        startDetailActivity()
                    })
                    containerView.assetView.showState(null)
                    clickListener = detailClickListener
                }

                else -> {
                }
            }
        }
    }

    /**
     * Buttons, listeners and the clickListener wiring are handed to DeliveryOrderBinder. A refresh
     * is then posted at the pending deadline only if the row is attached and the deadline is still
     * ahead: a deadline 30 s away posts a refresh in 30 s, while a passed deadline posts nothing.
     */
    fun bindPending(adapterPosition: Int, order: BillOrder) {
        DeliveryOrderBinder.bindActions(containerView.assetView, adapterPosition, order, contract, textPaint, activityClickListener, stateClickListener, assetClickListener, toggleListener, iconClickListener, { clickListener = it })
        if (!containerView.isAttached()) {
            return
        }
        val time = order.pendingDeadline()
        if (time.millisUntil() <= 0) {
            return
        }
        containerView.postAt(refreshRunnable, time)
    }

    @SuppressLint("SetTextI18n")
    override fun bind(dataPosition: Int, item: BillOrder) {
        // These are set first, because bindOrder's equality check, every listener and
        // refreshRunnable read them.
        this.order = item
        this.position = dataPosition
        val assetInfo = item.assetDetails()
        // Always bound as OrderType.SELL, using the sell highlight colour.
        DeliveryOrderBinder.bindContent(OrderType.SELL, item, assetInfo, containerView.assetView, color(OrderIconRes.sellHighlight))
        bindOrder(dataPosition, item)
    }

    init {
        // Runs once per holder; the asset provider reads order when it is called, so it follows
        // later binds.
        DialogRoutes.DialogBuilder.attach(containerView, iconListener, true, assetInfoProvider = {
            order.assetInfo()
        }, nameProvider = NullStringSupplier)
        containerView.assetView.actionButton.minWidth = containerView.assetView.resources.dpToPx(72)
        // Tapping the manual-mode icon shows an explanatory dialog with a single OK button.
        containerView.binding.header.setManualModeIconClickListener {
            DialogBuilderHelper.create(containerView.context).title(Strings.manualModeTitle).message(Strings.manualModeMessage).positiveButton(Strings.ok, NoOpDialogListener).show()
        }
    }
}
