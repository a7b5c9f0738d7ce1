package com.netease.buff.order.history.ui

import android.widget.ImageView
import android.widget.TextView
import app.listing.router.OrderDetailNavigator
import app.market.request.SignedOrderActionRequest
import app.trade.contract.BuyContract
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.market.model.BillOrder
import com.netease.buff.market.model.P2PTradePartnerSteamInfoDisplay
import com.netease.buff.tradeCenter.view.TradeCenterActivity
import com.netease.ps.sly.candy.view.ProgressButton
import extensions.loadImage
import order.OrderType
import ui.dialog.HighlightTextFormatter
import android.widget.PopupWindow
import app.endpoints.ApiEndpoints
import app.market.request.OrderPayKind
import app.market.request.OrderPayStateRequest
import app.market.request.P2PSendOfferPreviewRequest
import app.market.steam.SteamAccountHelper
import app.pay.TradePage
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.OkResult
import com.netease.buff.core.router.MarketGoodsRouter
import com.netease.buff.entry.WebActivity
import extensions.launchOnUI
import extensions.onClick
import listener.TradeOfferListener
import pay.PayLauncher
import pay.PayRequest
import payflow.PayFlow
import payflow.PayStep
import resources.StringIds
import router.FeedbackRouter
import ui.dialog.DialogBuilderHelper

/**
 * Pieces of the order detail page that its actions share: the states its action button acts on,
 * the rows of the order's facts and the requests behind the actions.
 */
internal object OrderHistoryDetailUIUtils {

    /** What the action button of a bought order does. */
    enum class BillOrderState {
        /** The buyer sends the P2P trade offer. */
        P2P_SEND_OFFER,

        /** The item waits in the trades drawer to be received. */
        RETRIEVAL,

        /** The payment goes on with its own pay method. */
        NETEASE_PAY, ALIPAY_HUABEI, ALIPAY_ZFT, WE_CHAT_PAY,

        /** The split payment goes on. */
        SPLIT_PAY,

        /** The sell order can be bought again. */
        RE_PURCHASABLE,

        /** The order waits for its payment. */
        WAITING_FOR_PAYING
    }

    /** One row of the order's facts: its [label] and the view of its [value]. */
    class DetailItem(val label: CharSequence, val value: TextView, val text: (BillOrder) -> CharSequence?)

    /**
     * The buyer sends the P2P trade offer of [billOrder] from their Steam account, as the purchases
     * list does: when its preview allows, the offer goes with the account's Steam cookie (after a
     * Steam login when none is saved); when only the seller can send it, the buyer is asked to ask
     * the seller. [retry] refreshes the flow's state; [contract] hears success or failure.
     */
    fun sendP2pOffer(retry: Boolean, activity: BuffActivity, button: ProgressButton, contract: BuyContract, billOrder: BillOrder) {
        val steamId = billOrder.buyerSteamId ?: SteamAccountHelper.currentAccount()?.steamId ?: return
        activity.launchOnUI {
            button.loading()
            val preview = P2PSendOfferPreviewRequest(listOf(billOrder.id), false, billOrder.game, billOrder.orderType ?: OrderType.SELL, steamId).execute()
            button.reset()
            val listener = object : TradeOfferListener {
                override fun onFinished() {}
                override fun onCancelled() {}
                override fun onOfferSent(sellOrderId: String, billOrderId: String) {}
                override fun onDismissed() {}
                override fun onOrderUpdated(id: String) = contract.onSuccess()
                override fun onOrderFailed(id: String) = contract.onFailed(id)
            }
            val request = PayRequest(TradePage.BUY_HISTORY, billOrder.game, listOf(billOrder.id), emptyList(), null, listener.bind(activity), retry, steamId)
            if (preview is OkResult) {
                request.nextStep = PayStep.SET_COOKIE
                PayFlow.start(PayLauncher.of(activity), PayStep.CHECK_COOKIE_AUTH, request)
            } else {
                PayFlow.start(PayLauncher.of(activity), PayStep.BUYER_REQUESTS_SELLER_FOR_OFFER_PROMPT, request)
            }
        }
    }

    /** One row of the order's "more" menu: the [action] it runs, labelled [labelResId]. */
    class PopupMenuItem(val action: OrderHistoryActions.MenuAction, val labelResId: Int)

    /**
     * Binds the "more" menu row [view] to [datum]: its label, and a tap that runs its action on
     * [order] as the side [action]; an action that changes the order calls [onDone].
     */
    fun bindPopupMenuItem(
        view: TextView, datum: PopupMenuItem, window: PopupWindow, activity: BuffActivity, button: ProgressButton, contract: BuyContract,
        order: BillOrder, action: OrderDetailNavigator.Mode, onDone: () -> Unit, infoProvider: () -> P2PTradePartnerSteamInfoDisplay?
    ) {
        view.setText(datum.labelResId)
        val run: () -> Unit = when (datum.action) {
            OrderHistoryActions.MenuAction.HELP -> OpenTradeWebAction(action, view, activity, window)
            OrderHistoryActions.MenuAction.FEEDBACK -> { { window.dismiss(); activity.startActivity(FeedbackRouter.createFeedbackIntent(activity)) } }
            OrderHistoryActions.MenuAction.TRADE_OFFER -> ShowTradeOfferAction(view, activity, action, order, window) { infoProvider() ?: P2PTradePartnerSteamInfoDisplay() }
            OrderHistoryActions.MenuAction.CANCEL -> OrderActionCallback(window, action, order, activity, onDone)
            OrderHistoryActions.MenuAction.CANCEL_ONGOING_PAYMENT -> { { window.dismiss(); activity.launchOnUI { OrderHistoryActions.CancelOrderAction(activity, onDone, order)() } } }
            OrderHistoryActions.MenuAction.PAY_AGAIN -> PayDialogAction(activity, action == OrderDetailNavigator.Mode.SELL, window, order, onDone)
            OrderHistoryActions.MenuAction.PAY_HISTORY -> { { window.dismiss(); WebActivity.launch(activity, url = ApiEndpoints.helpSplitPayment(), title = "") } }
            OrderHistoryActions.MenuAction.AUCTION_GOODS_DETAIL -> { { window.dismiss(); MarketGoodsRouter.launchActivity(activity, order.goodsId, gameId = order.game, initGoodsInfo = null) } }
        }
        view.onClick { run() }
    }

    /** Asks to confirm [message]; [onConfirm] runs on the positive button. */
    fun showConfirmDialog(activity: BuffActivity, onConfirm: () -> Unit, message: String) {
        DialogBuilderHelper.builder(activity).setMessage(message)
            .setPositiveButton(StringIds.confirm) { _, _ -> onConfirm() }
            .setNegativeButton(StringIds.cancel, null)
            .setCancelable(true)
            .show()
    }

    /**
     * Asks the seller (lessor, by [orderType]) to confirm cancelling the order [orderId] (of the
     * package [packageId], if any), then cancels its delivery after the server's preview.
     */
    @Suppress("UNUSED_PARAMETER")
    fun showSellConfirmDialog(orderId: String, packageId: String?, activity: BuffActivity, orderType: OrderType, onDone: () -> Unit) {
        val game = PersistentConfig.currentGame
        showConfirmDialog(activity, { OrderHistoryActions.retractOfType(game, orderId, activity, orderType, onDone) }, activity.getString(StringIds.order_cancel_confirm))
    }

    /**
     * Pays the order [order] again, with the pay method of its payment under way: its pay id goes
     * to the pay method's app; [onDone] runs when the payment has been handed on.
     */
    fun showPayOrderConfirm(order: BillOrder, activity: BuffActivity, onDone: () -> Unit) {
        activity.launchOnUI {
            when (val result = OrderPayStateRequest(OrderPayKind.BILL_ORDER, order.id).execute()) {
                is MessageResult -> activity.toastLong(result.message)
                is OkResult -> {
                    if (result.data.data?.state == null) activity.toastLong(activity.getString(StringIds.paymentCancelled))
                    else onDone()
                }
            }
        }
    }

    /**
     * Fills [items] with [order]'s facts and [imageView] with its goods' icon, then calls
     * [onViewable].
     */
    @Suppress("UNUSED_PARAMETER")
    fun populateOrderDetail(
        activity: BuffActivity, items: List<DetailItem>, imageView: ImageView, button: ProgressButton, contract: BuyContract,
        order: BillOrder, mode: OrderDetailNavigator.Mode, onViewable: () -> Unit, partnerInfo: () -> P2PTradePartnerSteamInfoDisplay
    ) {
        items.forEach { item -> item.value.text = item.text(order) ?: "-" }
        order.goods?.iconUrl?.let { imageView.loadImage(it) }
        onViewable()
    }

    /** Closes the payment under way of [billOrder]. */
    suspend fun cancelPaymentRequest(billOrder: BillOrder): ValidatedResult<BasicJsonResponse> =
        SignedOrderActionRequest(billOrder.game, billOrder.id, billOrder.orderType ?: OrderType.SELL).execute()

    /** A time of the order, given in seconds, as the page shows it. */
    fun formatTime(seconds: Long?): CharSequence? = seconds?.let { HighlightTextFormatter.formatTime(it * 1000, false, true, false) }
}
