/*
 * Order-history detail screens use these click handlers and view binders for bought, sold,
 * rented-in and rented-out orders. The handlers are small classes and objects implementing () ->
 * Unit, or dialog and result callbacks; the bind functions in OrderHistoryActions fill views from
 * a BillOrder and attach onClick listeners that build such a handler per tap and invoke it.
 * Cancelling a delivery runs in a fixed order: retractOfType, then
 * cancelDeliveryOrderWithPreviewAction (fetches a preview and asks for confirmation), then
 * cancelDeliveryOrder, then cancelOrderAction (performs the cancel). After a request finishes,
 * most flows mark pages dirty in RefreshManager and reload through a PageLoader or callback.
 * Loading dialogs appear only if the request is still running after a delay, which a shared
 * finished flag controls.
 */
package com.netease.buff.order.history.ui

import android.content.DialogInterface
import android.widget.PopupWindow
import android.widget.TextView
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.MessageResult
import com.netease.buff.entry.SteamWebActivity
import com.netease.buff.entry.WebActivity
import com.netease.buff.market.model.BillOrder
import com.netease.buff.market.model.P2PTradePartnerSteamInfoDisplay
import com.netease.ps.sly.candy.view.ProgressButton
import com.netease.buff.core.PersistentConfig
import ui.dialog.DialogBuilderHelper
import ui.dialog.PageLoader
import dialog.PaymentActions
import app.endpoints.ApiEndpoints
import listeners.TradeOfferDialogListener
import order.OrderType
import order.OrderDescriptor
import progress.ProgressButtonHelper
import app.listing.router.OrderDetailNavigator.Mode as SellRentKind
import requests.RentOutRequest
import resources.StringIds
import selling.ApiEndpointsLauncher
import selling.LaunchTarget
import app.pay.TradePage
import selling.TradeRequestParams
import selling.tradePageParams
import app.jaltavik.JaltaVikRunCompleteAction
import app.market.steam.SteamAccountHelper
import util.ViewUtils
import app.endpoints.OkResult
import app.tradeview.LoadingDialog
import com.netease.buff.core.network.ValidatedResult
import util.launchAsync
import extensions.runAsync
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import refresh.RefreshManager
import pay.PayHelper
import app.pay.TradePage as PaySource
import coupons.CouponUtils
import com.netease.buff.widget.dialog.SteamConfirmationGuideDialog
import extensions.exhaustive
import extensions.ifNotBlank
import extensions.launchOnUI
import extensions.launchOnView
import extensions.runInBackground
import utils.toast
import helpers.ClipboardHelper
import ui.dialog.DelayHelper
import com.netease.buff.market.model.PayMethodType as PayMethod
import requests.OrderActionRequest
import app.listing.router.OrderDetailNavigator as DetailRouter
import app.listing.router.MembershipRouter
import app.trade.contract.BuyContract as ViewUpdater
import com.netease.buff.order.history.ui.OrderHistoryDetailUIUtils.BillOrderState
import com.netease.buff.order.history.ui.OrderHistoryDetailUIUtils.DetailItem
import com.netease.buff.userCenter.model.Coupon
import com.netease.buff.tradeCenter.view.TradeCenterActivity
import android.content.Intent
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.text.SpannableStringBuilder
import androidx.core.widget.NestedScrollView
import com.netease.buff.R
import com.netease.buff.databinding.OrderGoodsDetailsBinding
import com.netease.buff.databinding.OrderHistoryContentBinding
import com.netease.buff.core.router.MarketGoodsRouter
import com.netease.buff.market.model.AssetInfo
import listener.OrderActionListener
import router.FeedbackRouter
import extensions.gone
import extensions.show
import extensions.showIf
import extensions.onClick
import extensions.loadImage
import extensions.toDoubleSafe
import app.like.formatCurrencyFromDefault
import ui.dialog.HighlightTextFormatter

/**
 * Click handler for delivering a rented-out order. The rent-out request runs inside
 * ViewUtils.runProgress on button. pending is used only to resolve the success string, and
 * callback reloads the current page afterwards; a null callback skips the reload.
 */
class RentOutButtonAction(private val button: ProgressButton, private val order: BillOrder, private val pending: ProgressButton, private val callback: PageLoader?): () -> Unit {
    override fun invoke() {
        ViewUtils.runProgress(button) {
            // A new RentOutOrderCoroutine is built on every click, so no request state is kept
            // between taps.
            RentOutOrderCoroutine(order, button, pending, callback).run()
        }
    }

    /**
     * Sends RentOutRequest for order.id and routes its outcome to one of the two callback classes
     * below.
     */
    class RentOutOrderCoroutine(private val order: BillOrder, private val button: ProgressButton, private val pending: ProgressButton, private val callback: PageLoader?) {
        suspend fun run() {
            val request = RentOutRequest(order.id)
            val errCall = RentOutErrorCallback(button)
            val succeeded = RentOutSuccessCallback(button, pending, callback)
            // execute takes the error callback first and the success callback second, the same
            // order OrderActionRequest uses in RequestPurchaseAction.
            request.execute(errCall, succeeded)
        }

        /**
         * Failure path: shows the server's message next to the button, then calls
         * ProgressButtonHelper.stop, whereas the success path calls reset.
         */
        class RentOutErrorCallback(private val button: ProgressButton): (MessageResult<BasicJsonResponse>) -> Unit {
            override fun invoke(result: MessageResult<BasicJsonResponse>) {
                ViewUtils.showMessage(button, result.message)
                ProgressButtonHelper.stop(button)
            }
        }

        class RentOutSuccessCallback(private val button: ProgressButton, private val pending: ProgressButton, private val callback: PageLoader?): (BasicJsonResponse) -> Unit {
            override fun invoke(result: BasicJsonResponse) {
                // The text is resolved through pending's context; in bindRentActions, pending is
                // the return button, not the button that was tapped.
                ViewUtils.showMessage(button, ViewUtils.getString(pending, StringIds.requestSucceeded))
                ProgressButtonHelper.reset(button)
                // The rent-out history page is flagged so RefreshManager knows it needs loading
                // again; the page in front reloads directly through callback.
                RefreshManager.markDirty(RefreshManager.Page.RENT_OUT_HISTORY)
                callback?.startLoading()
            }
        }
    }
}

/**
 * Delivery of one sold order. Builds TradeRequestParams for the SELL_HISTORY page with a single
 * bill order id and no item ids, then hands them to ApiEndpointsLauncher.
 */
class SellHistoryAction(private val order: BillOrder, private val button: ProgressButton, private val activity: BuffActivity, private val callback: PageLoader?): () -> Unit {
    override fun invoke() {
        val page = TradePage.SELL_HISTORY
        val game = order.game
        val pageParams = tradePageParams(button, activity)
        val billOrderIds = listOf(order.id)
        val itemIds  = listOf<String>()
        // Precondition: the order must carry sellerSteamId; the !! throws a NullPointerException
        // on tap otherwise.
        val steamId  = order.sellerSteamId!!
        // The listener is tied to the activity through withLifecycle, so its callbacks relate to
        // this screen.
        val listener = SellOrderDialogListener(callback).withLifecycle(activity)
        val params = TradeRequestParams(page = page, game = game, pageParams = pageParams, billOrderIds = billOrderIds, itemIds = itemIds, steamId = steamId, pageListener = listener)

        // LaunchTarget.from(activity) picks where the launch runs; the result comes back only
        // through the listener above.
        ApiEndpointsLauncher.launch(LaunchTarget.from(activity), params)
    }

    /**
     * Three events (sell order received, bill order received, finished) each mark the sell history
     * dirty and reload the page. Cancel, dismiss and the id pair do nothing. If more than one of
     * these events fires for the same launch, the reload runs once for each.
     */
    class SellOrderDialogListener(private val callback: PageLoader?): TradeOfferDialogListener {
        private fun finishAndNotify() {
            RefreshManager.markDirty(RefreshManager.Page.SELL_HISTORY)
            callback?.startLoading()
        }

        override fun onOrderIdsReceived(sellOrderId: String, billOrderId: String) {
        }

        override fun onSellOrderReceived(id: String) {
            finishAndNotify()
        }

        override fun onFinished() {
            finishAndNotify()
        }

        override fun onCanceled() {}

        override fun onDismissed() {}

        override fun onBillOrderReceived(id: String) {
            finishAndNotify()
        }
    }
}

/**
 * Shows sequence in a plain dialog whose OK button has no listener and only closes it.
 */
class ShowMessageAction(private val activity: BuffActivity, private val sequence: CharSequence): () -> Unit {
    override fun invoke() {
        DialogBuilderHelper.builder(activity).setMessage(sequence).setPositiveButton(StringIds.ok, null).show()
    }
}

/**
 * Top-level do-nothing handler. Inside OrderHistoryActions, an unqualified NoOpAction refers to
 * that object's own nested NoOpAction instead, because the inner scope wins.
 */
object NoOpAction: () -> Unit {
    override fun invoke() {
    }
}

/**
 * Opens the help web page that matches the order kind: buy and sell orders get
 * ApiEndpoints.helpPage(), rentals get helpRental(). Both open with an empty title.
 */
class OpenTradeWebAction(private val kind: SellRentKind, private val view: TextView, private val activity: BuffActivity, private val popup: PopupWindow): () -> Unit {
    override fun invoke() {
        when (kind) {
            SellRentKind.BUY, SellRentKind.SELL -> {
                WebActivity.launch(activity, url = ApiEndpoints.helpPage(), title = "")
            }
            SellRentKind.RENT_IN, SellRentKind.RENT_OUT -> {
                WebActivity.launch(activity, url = ApiEndpoints.helpRental(), title = "")
            }
            else -> {}
        }
        // The popup is dismissed after the page is launched, whichever branch ran.
        popup.dismiss()
    }
}

/**
 * Menu entry for viewing the trade offer. The confirm action is handed to
 * PaymentActions.runAfterCheck together with a check built from the activity and 180L; the rest of
 * the flow happens in TradeOfferConfirmAction.
 */
class ShowTradeOfferAction(private val view: TextView, private val activity: BuffActivity, private val kind: SellRentKind, private val order: BillOrder, private val popup: PopupWindow, private val info: () -> P2PTradePartnerSteamInfoDisplay): () -> Unit {
    override fun invoke() {
        PaymentActions.runAfterCheck(view.context, PaymentActions.createCheck(activity, 180L), TradeOfferConfirmAction(kind, order, view, popup, info, activity))
    }

    /**
     * Opens the trade offer for the order. A SELL order with needsTradeGuide goes through
     * JaltaVikRunCompleteAction.runChecked first; any other order opens directly. info is a
     * function, so the partner data is read when the action runs rather than when the menu was
     * built.
     */
    class TradeOfferConfirmAction(private val kind: SellRentKind, private val order: BillOrder, private val view: TextView, private val popup: PopupWindow, private val info: () -> P2PTradePartnerSteamInfoDisplay, private val activity: BuffActivity): () -> Unit {
        override fun invoke() {
            val action = SendTradeOfferAction(order, info, activity)
            if (kind == SellRentKind.SELL && order.needsTradeGuide) {
                // info() is evaluated here for the check, and again inside SendTradeOfferAction
                // when it eventually runs.
                JaltaVikRunCompleteAction.runChecked(context = view.context, action = action, info = info())
            } else {
                action()
            }
            // Dismissed on both branches, even while the guided check may still be pending.
            popup.dismiss()
        }

        /**
         * Opens order.tradeOfferUrl in SteamWebActivity in TRADE_OFFER mode, with the partner's
         * Steam info and the bill order id attached.
         */
        class SendTradeOfferAction(private val order: BillOrder, private val info: () -> P2PTradePartnerSteamInfoDisplay, private val activity: BuffActivity): () -> Unit {
            override fun invoke() {
                // An order without a trade-offer URL opens nothing and shows no message.
                val url = order.tradeOfferUrl ?: return
                val tradeInfo = SteamWebActivity.TradeOfferModeInfo(partnerSteamInfo = info(), billOrderId = order.id)
                // Steam id of the current user's side of the order; only falls back to the current account when not in multi-account mode
                val steamId: String? = if (SteamAccountHelper.hasMultipleAccounts()) {
                    // Comparing order.seller?.id with the logged-in user's id gives true when both
                    // are null, so an order with no seller and no user takes the seller branch.
                    if (order.seller?.id == PersistentConfig.user?.id) order.sellerSteamId else order.buyerSteamId
                } else {
                    // Example with a single account: the user is the buyer and buyerSteamId is
                    // null, so the current account's steamId is taken instead.
                    if (order.seller?.id == PersistentConfig.user?.id) {
                        order.sellerSteamId ?: SteamAccountHelper.currentAccount()?.steamId
                    } else {
                        order.buyerSteamId ?: SteamAccountHelper.currentAccount()?.steamId
                    }
                }
                // tradeOfferId may be null here, and the boosting prompt is turned off for this
                // launch.
                SteamWebActivity.launch(activity, url = url, title = "", mode = SteamWebActivity.Mode.TRADE_OFFER, tradeOfferModeInfo = tradeInfo, tradeOfferId = order.tradeOfferId, enableBoostingPromptOnStartUp = false)
            }
        }
    }
}

/**
 * "Cancel" menu entry. retractOrderOf only starts the cancel flow inside activity.launchOnUI, so
 * the popup is dismissed while the preview request may still be running.
 */
class RetractOrderAction(private val activity: BuffActivity, private val order: BillOrder, private val kind: SellRentKind, private val popup: PopupWindow): () -> Unit {
    override fun invoke() {
        OrderHistoryActions.retractOrderOf(activity, order, kind)
        popup.dismiss()
    }
}

/**
 * Routes the cancel by order type. isRent is checked first, so an order flagged as both rent and
 * sell is cancelled as a rent. An order that is neither does nothing.
 */
class ConfirmRetractAction(private val order: BillOrder, private val activity: BuffActivity, private val callback: () -> Unit): () -> Unit {
    override fun invoke() {
        if (order.isRent) {
            OrderHistoryActions.retractRent(order.game, order.id, activity, callback)
        } else if (order.isSell) {
            OrderHistoryActions.retractOfType(order.game, order.id, activity, OrderType.SELL, callback)
        }
    }

    /**
     * Dialog-button form of the sell cancel; the dialog and which arguments are ignored and the
     * type is always SELL.
     */
    class SellConfirmDialogClick(private val order: BillOrder, private val activity: BuffActivity, private val callback: () -> Unit): (DialogInterface, Int) -> Unit {
        override fun invoke(dialog: DialogInterface, which: Int) {
            OrderHistoryActions.retractOfType(order.game, order.id, activity, OrderType.SELL, callback)
        }
    }

    /**
     * Same as the sell click, but with OrderType.RENT.
     */
    class RentConfirmDialogClick(private val order: BillOrder, private val activity: BuffActivity, private val callback: () -> Unit): (DialogInterface, Int) -> Unit {
        override fun invoke(dialog: DialogInterface, which: Int) {
            OrderHistoryActions.retractOfType(order.game, order.id, activity, OrderType.RENT, callback)
        }
    }
}

/**
 * Binds order-detail views and runs the cancel, pay and coupon flows that those views trigger.
 */
internal object OrderHistoryActions {

    /** The entries of an order's "more" menu, in the order they are added. */
    enum class MenuAction {
        HELP, FEEDBACK, TRADE_OFFER, CANCEL, CANCEL_ONGOING_PAYMENT, PAY_AGAIN, PAY_HISTORY, AUCTION_GOODS_DETAIL
    }

    /**
     * Performs the actual cancel through OrderCancelRequest and toasts the result. A loading
     * dialog appears only if the request takes longer than a second. All four history pages are
     * marked dirty and onFinish runs whether the request succeeded or failed.
     */
    private suspend fun CoroutineScope.cancelOrderAction(activity: BuffActivity, onFinish: () -> Unit, orderId: String, appId: String, orderType: OrderType) {
        // A Ref is used so the delayed UI block and this coroutine read and write the same flag.
        val isFinish = Ref.BooleanRef()
        var loadingDialog: LoadingDialog? = null
        // The loading dialog only appears if the request is still running after the delay
        activity.launchOnUIDelayed(1000L) {
            if (!isFinish.element) {
                // The dialog is kept in a captured var so the code after the request can dismiss
                // it if it was shown.
                loadingDialog = LoadingDialog(activity).apply {
                    setTitle(activity.getString(StringIds.order_canceling))
                    show()
                }
            }
        }
        // launchAsync is awaited straight away, so the cancel effectively runs in sequence with
        // the code that follows.
        val deferred = launchAsync {
            app.market.request.OrderCancelRequest(orderId, appId, orderType)
                .seed()
        }
        val rtn = deferred.await()
        // The flag is set before the dismiss. Example: a reply after 400 ms sets it before the
        // one-second block runs, so no dialog ever shows; a reply after 3 s dismisses a dialog
        // that appeared at 1 s.
        isFinish.element = true
        loadingDialog?.dismiss()
        when (rtn) {
            is MessageResult -> {
                activity.toastLong(rtn.message)
            }
            is OkResult<*> -> {
                activity.toastLong(activity.getString(StringIds.order_cancel_succeeded))
            }
        }
        // Every history page is flagged, because the shown code does not know which list the
        // cancelled order belongs to.
        RefreshManager.markDirty(RefreshManager.Page.BUY_HISTORY, RefreshManager.Page.SELL_HISTORY, RefreshManager.Page.RENT_IN_HISTORY, RefreshManager.Page.RENT_OUT_HISTORY)
        onFinish()
    }

    /**
     * Shows the payment-canceling dialog only when the request has not finished yet, storing it in
     * loadingDialog so the caller can dismiss it later.
     */
    private fun cancelWeChatOrHuaBeiDelayedDialog(
        activity: BuffActivity,
        isFinish: Ref.BooleanRef,
        loadingDialog: Ref.ObjectRef<LoadingDialog?>
    ) {
        if (!isFinish.element) {
            loadingDialog.element = LoadingDialog(activity).apply {
                setTitle(activity.getString(StringIds.payment_canceling))
                show()
            }
        }
    }

    private suspend fun cancelWeChatOrHuaBeiRequest(order: BillOrder): ValidatedResult<BasicJsonResponse> {
        // A null orderType is sent as OrderType.SELL.
        return app.market.request.SignedOrderActionRequest(order.game, order.id, order.orderType ?: OrderType.SELL)
            .seed()
    }

    /**
     * First step of cancelling a delivery. Fetches BillOrderCancelPreviewRequest, then asks the
     * user to confirm with the server's tip. Only the confirm button continues to
     * cancelDeliveryOrder, so onDone never runs if the preview fails or the user dismisses the
     * dialog.
     */
    private suspend fun cancelDeliveryOrderWithPreviewAction(activity: BuffActivity, orderId: String, appId: String, orderType: OrderType, onDone: () -> Unit) {
        // The dialog is built up front but shown only if the preview is still loading after 2000
        // ms.
        val loadingDialog = LoadingDialog(activity).apply {
            setTitle(activity.getString(StringIds.order_cancel_preview_loading))
        }
        var finished = false
        activity.launchOnUIDelayed(2000L) {
            if (!finished) {
                loadingDialog.show()
            }
        }
        val result = runInBackground {
            app.market.request.BillOrderCancelPreviewRequest(appId, orderId, orderType)
                .seed()
        }
        // Set before the dismiss, so a delayed block that runs later sees true and leaves the
        // dialog hidden; dismiss is called even when the dialog never showed.
        finished = true
        loadingDialog.dismiss()
        when (result) {
            is MessageResult -> {
                activity.toastLong(result.message)
            }
            is OkResult -> {
                // A null or blank tip becomes a null message, so the confirmation dialog shows
                // only its buttons.
                val tip = result.data.preview.tip
                DialogBuilderHelper.create(activity)
                    .setMessage(tip.takeIf { !it.isNullOrBlank() })
                    .setPositiveButton(StringIds.order_cancel_confirm) { _, _ ->
                        cancelDeliveryOrder(orderId, appId, activity, orderType, onDone)
                    }
                    .setNegativeButton(StringIds.order_cancel_dismiss, null)
                    .setCancelable(true)
                    .show()
            }
        }
    }

    /**
     * Sends the P2P offer again for billOrder through sendP2pOffer, with the same arguments the
     * P2P_SEND_OFFER state uses.
     */
    internal class RetryPaymentAction(val activity: BuffActivity, val button: ProgressButton, val viewUpdater: ViewUpdater, val billOrder: BillOrder) : () -> Unit {
        override fun invoke() {
            OrderHistoryDetailUIUtils.sendP2pOffer(true, activity, button, viewUpdater, billOrder)
        }
    }

    /**
     * Runs the next step for the order's current state. The .exhaustive makes the when cover every
     * BillOrderState, so adding a state fails the build until it is handled here.
     */
    internal class OrderStateActionHandler(val currState: BillOrderState, val activity: BuffActivity, val button: ProgressButton, val viewUpdater: ViewUpdater, val billOrder: BillOrder) : () -> Unit {
        override fun invoke() {
            when (currState) {
                BillOrderState.P2P_SEND_OFFER -> {
                    OrderHistoryDetailUIUtils.sendP2pOffer(true, activity, button, viewUpdater, billOrder)
                }
                BillOrderState.RETRIEVAL -> {
                    // Items waiting for retrieval are handled in the trade center, not on this
                    // page.
                    TradeCenterActivity.launch(activity)
                }
                BillOrderState.NETEASE_PAY, BillOrderState.ALIPAY_HUABEI, BillOrderState.ALIPAY_ZFT, BillOrderState.WE_CHAT_PAY -> {
                    // The activity is passed for several roles that continuePayment takes
                    // separately.
                    PayHelper.continuePayment(activity, activity, activity, button, viewUpdater, billOrder, activity)
                }
                BillOrderState.SPLIT_PAY -> {
                    // Same as continuePayment but for split payment, with an extra argument of 1.
                    PayHelper.continueSplitPayment(activity, activity, activity, button, viewUpdater, billOrder, activity, 1)
                }
                BillOrderState.RE_PURCHASABLE -> {
                    // The primary pay id is used only when it is not blank; otherwise the fallback one.
                    val payId = (if (billOrder.primaryPayId.ifNotBlank() != null) billOrder.primaryPayId else null) ?: billOrder.fallbackPayId ?: return
                    // The stored pay method is matched against PayMethod values. A null or unknown
                    // value returns without paying or showing anything.
                    val payMethod = billOrder.payMethod?.let { value -> PayMethod.values().find { p -> p.value == value } } ?: return
                    // Precondition: sellOrderId must be present, or the !! throws. A missing goods
                    // name is sent as an empty string.
                    PayHelper.payForGoods(activity, payMethod, billOrder.goodsId, billOrder.price, billOrder.sellOrderId!!, billOrder.goods?.name ?: "", payId, viewUpdater, button, billOrder.goods, PaySource.BUY_HISTORY)
                }
                // Same pay-id and pay-method rules as RE_PURCHASABLE, e.g. a blank primaryPayId
                // with a set fallbackPayId pays with the fallback. Additionally passes the bill
                // order id, its payParams and whether payInfo exists.
                BillOrderState.WAITING_FOR_PAYING -> {
                    val payId = (if (billOrder.primaryPayId.ifNotBlank() != null) billOrder.primaryPayId else null) ?: billOrder.fallbackPayId ?: return
                    val payMethod = billOrder.payMethod?.let { value -> PayMethod.values().find { p -> p.value == value } } ?: return
                    PayHelper.payForGoods(activity, payMethod, billOrder.goodsId, billOrder.price, billOrder.sellOrderId!!, billOrder.goods?.name ?: "", payId, viewUpdater, button, billOrder.goods, PaySource.BUY_HISTORY, hasPayInfo = billOrder.payInfo != null, billOrderId = billOrder.id, payParams = billOrder.payParams)
                }
            }.exhaustive
        }
    }

    /**
     * Adapts a plain lambda to the handler type.
     */
    internal class InvokeCallbackAction(val callback: () -> Unit) : () -> Unit {
        override fun invoke(): Unit = callback()
    }

    /**
     * This nested object is the one the code inside OrderHistoryActions resolves to, for example
     * as the callback in retractOrderOf.
     */
    internal object NoOpAction : () -> Unit {
        override fun invoke(): Unit { }
    }

    /**
     * Success half of the purchase request: the button switches to its success look.
     */
    internal class PurchaseSuccessCallback(private val button: ProgressButton) : (BasicJsonResponse) -> Unit {
        override fun invoke(response: BasicJsonResponse) {
            button.showSuccess()
        }
    }

    /**
     * Failure half: the server's message is toasted from the button before it switches to its
     * failure look.
     */
    internal class PurchaseFailureCallback(private val button: ProgressButton) : (MessageResult<BasicJsonResponse>) -> Unit {
        override fun invoke(msg: MessageResult<BasicJsonResponse>) {
            button.toast(msg.message)
            button.showFailure()
        }
    }

    /**
     * "Ask for the offer" handler. Runs OrderActionRequest for the bill order inside the button's
     * launchOnView and puts the button into loading first; the two callbacks above end that state.
     */
    internal class RequestPurchaseAction(val button: ProgressButton, val billOrder: BillOrder) : () -> Unit {
        override fun invoke() {
            button.launchOnView {
                button.loading()
                OrderActionRequest(billOrder.id).execute(PurchaseFailureCallback(button), PurchaseSuccessCallback(button))
            }
        }
    }

    internal class DispatchOrderAction(val billOrder: BillOrder?, val activity: BuffActivity, val items: List<DetailItem>, val imageView: ImageView, val button: ProgressButton, val viewUpdater: ViewUpdater, val mode: DetailRouter.Mode, val onViewable: () -> Unit, val partnerInfo: () -> P2PTradePartnerSteamInfoDisplay) : () -> Unit {
        override fun invoke() {
            // A null order does nothing, so this can be wired before the order has loaded.
            val order = billOrder ?: return
            OrderHistoryDetailUIUtils.populateOrderDetail(activity, items, imageView, button, viewUpdater, order, mode, onViewable, partnerInfo)
        }
    }

    /**
     * Copies the order number (the bill order id) to the clipboard and confirms with a long toast.
     */
    internal class CopyOrderNumberAction(val activity: BuffActivity, val billOrder: BillOrder) : () -> Unit {
        override fun invoke() {
            ClipboardHelper.copy(activity, billOrder.id)
            activity.toastLong(activity.getString(StringIds.orderNumberCopied))
        }
    }

    /**
     * Opens the coupon picker for changing the order's fee-discount coupon through launcher; the
     * picker's result is handled wherever launcher was registered.
     */
    internal class PopulateCouponsAction(val activity: BuffActivity, val billOrder: BillOrder, val coupons: List<Coupon>, val launcher: ActivityResultLauncher<Intent>) : () -> Unit {
        override fun invoke() {
            activity.launchOnUI {
                val orderCouponId = billOrder.feeDiscountCouponInfo?.couponId

                val price = billOrder.price
                val orderId = billOrder.tradeInfo.orderId
                // The current coupon counts as available only if a coupon with its id is in
                // coupons.
                val isOriginalCouponAvailable = CouponUtils.isCouponAvailable(billOrder.feeDiscountCouponInfo?.couponId, coupons, OriginalCouponFinder)
                // A null or blank coupon id gives an empty list, while the raw id is still passed
                // as the first argument. Example: id "c1" missing from coupons gives list ["c1"]
                // and no selection.
                val orderCouponIds = if (orderCouponId != null && !orderCouponId.isBlank()) listOf(orderCouponId) else emptyList()
                val selectedCouponId = if (isOriginalCouponAvailable) billOrder.feeDiscountCouponInfo?.couponId else null
                val intent = MembershipRouter.buildIntent(activity, orderCouponId, orderCouponIds, null, selectedCouponId, false, billOrder.goodsId, price, orderId, MembershipRouter.ChangeType.BILL_ORDER_CHANGE, billOrder.id)

                launcher.launch(intent)
            }
        }
    }

    /**
     * Returns the first coupon whose id equals originalCouponId, or null when none does.
     */
    internal object OriginalCouponFinder : (List<Coupon>, String) -> Coupon? {
        override fun invoke(coupons: List<Coupon>, originalCouponId: String): Coupon? {
            return coupons.find { it.id == originalCouponId }
        }
    }

    /**
     * Cancels the ongoing payment of billOrder. A loading dialog appears after a second if the
     * request is still running. The outcome is toasted, the buy and rent-in history pages are
     * marked dirty, and onViewable runs after a short wait.
     */
    internal class CancelOrderAction(val activity: BuffActivity, private val onViewable: () -> Unit, val billOrder: BillOrder) {
        suspend operator fun invoke() {
            var finished = false
            var dialog: LoadingDialog? = null
            // The loading dialog appears only if the request is still running after a second.
            activity.launchOnUIDelayed(1000L) {
                if (!finished) {
                    dialog = LoadingDialog(activity).also { it.show() }
                }
            }
            // The request runs through runInBackground; finished is set right after, so a dialog
            // that has not appeared yet never does.
            val result = runInBackground { OrderHistoryDetailUIUtils.cancelPaymentRequest(billOrder) }
            finished = true
            dialog?.dismiss()

            when (result) {
                is MessageResult -> {
                    activity.toastLong(result.message)
                }
                is OkResult -> {
                    activity.toastLong(activity.getString(StringIds.paymentCancelled))
                }
            }.exhaustive

            // Only the buying and renting-in pages are flagged here, unlike cancelOrderAction,
            // which flags all four.
            RefreshManager.markDirty(RefreshManager.Page.BUY_HISTORY, RefreshManager.Page.RENT_IN_HISTORY)

            // onViewable runs only after DelayHelper.delay(300L) returns.
            DelayHelper.delay(300L)
            onViewable.invoke()
        }
    }

    /** The label of each "more" menu entry. */
    private fun MenuAction.labelResId(): Int = when (this) {
        MenuAction.HELP -> R.string.order_detail_menu_help
        MenuAction.FEEDBACK -> R.string.order_detail_menu_feedback
        MenuAction.TRADE_OFFER -> R.string.order_detail_menu_trade_offer
        MenuAction.CANCEL -> R.string.order_detail_menu_cancel
        MenuAction.CANCEL_ONGOING_PAYMENT -> R.string.order_detail_menu_cancel_payment
        MenuAction.PAY_AGAIN -> R.string.order_detail_menu_pay_again
        MenuAction.PAY_HISTORY -> R.string.order_detail_menu_pay_history
        MenuAction.AUCTION_GOODS_DETAIL -> R.string.order_detail_menu_auction_goods
    }

    /**
     * Shows [text] in [textView]; [extraMsg] follows on its own line when [showExtra].
     */
    @Suppress("UNUSED_PARAMETER")
    fun renderState(text: CharSequence, showExtra: Boolean = false, extraMsg: String? = null, textView: TextView, activity: BuffActivity) {
        // The extra message is added only when showExtra is true and extraMsg is not null.
        // Example: showExtra true with a null extraMsg shows text alone.
        textView.text = if (showExtra && extraMsg != null) SpannableStringBuilder(text).append("\n").append(extraMsg) else text
    }

    /**
     * The order's state as its title, in the state's colour, and the hold notice below it when
     * the order is held.
     */
    fun bindState(order: BillOrder, title: TextView, description: TextView, descriptionBlock: View, stateDivider: View) {
        // The title is coloured only when the order has a state; otherwise it keeps whatever
        // colour the view already had.
        title.text = order.stateText.orEmpty()
        order.state?.let { title.setTextColor(ViewUtils.getColor(title, it.colorRes)) }
        val notice = order.holdInfo
        description.text = notice.orEmpty()
        // The hold notice, its block and the divider are shown or hidden together.
        descriptionBlock.showIf(notice != null)
        stateDivider.showIf(notice != null)
    }

    /** The type of the order ([mode], auction or not) in [textView]. */
    fun bindTypeValue(mode: SellRentKind, isAuction: Boolean, textView: TextView) {
        // The when covers all four kinds without an else, so a new kind must get a label here.
        textView.setText(when (mode) {
            SellRentKind.BUY -> if (isAuction) R.string.order_detail_type_auction_buy else R.string.order_detail_type_buy
            SellRentKind.SELL -> if (isAuction) R.string.order_detail_type_auction_sell else R.string.order_detail_type_sell
            SellRentKind.RENT_IN -> R.string.order_detail_type_rent_in
            SellRentKind.RENT_OUT -> R.string.order_detail_type_rent_out
        })
    }

    /** The goods of the order: icon, name and price. */
    @Suppress("UNUSED_PARAMETER")
    fun bindGoods(order: BillOrder, goodsDetails: OrderGoodsDetailsBinding, mode: SellRentKind) {
        val goods = order.goods
        goodsDetails.goodsName.text = goods?.name.orEmpty()
        // The price is shown even without goods; with no goods the icon is not loaded and keeps
        // its previous image.
        goodsDetails.goodsPrice.text = order.price.formatCurrencyFromDefault()
        goods?.let { goodsDetails.goodsIcon.loadImage(it.iconUrl) }
    }

    /** The remark on the order's item, hidden when there is none. */
    @Suppress("UNUSED_PARAMETER")
    fun bindNote(order: BillOrder, mode: SellRentKind, note: TextView) {
        val remark = order.assetExtraRemark?.remark
        note.text = remark.orEmpty()
        // A blank remark is treated the same as none and hides the note.
        note.showIf(!remark.isNullOrBlank())
    }

    /**
     * Fills the order's facts: its number (copied on a tap), times, pay method, the other
     * party and, for rentals, the term.
     */
    fun bindMainContent(
        tradeNumber: View, copyTradeNumber: View, createTime: TextView, payTime: TextView, deliverTime: TextView,
        finishTime: TextView, payMethodInfo: TextView, sellerInfo: TextView, rentTermLabel: TextView, rentTermValue: TextView,
        activity: BuffActivity, order: BillOrder, mode: SellRentKind
    ) {
        (tradeNumber as? TextView)?.text = order.id
        // A new copy action is built on each tap, so it always uses the order given to this bind.
        copyTradeNumber.onClick { CopyOrderNumberAction(activity, order)() }
        // A time that formatTime cannot render (null) shows as "-"; the same applies to the three
        // times below.
        createTime.text = OrderHistoryDetailUIUtils.formatTime(order.creationTimeSeconds) ?: "-"
        payTime.text = OrderHistoryDetailUIUtils.formatTime(order.buyerPaidTimeSeconds) ?: "-"
        deliverTime.text = OrderHistoryDetailUIUtils.formatTime(order.transactTimeSeconds) ?: "-"
        finishTime.text = OrderHistoryDetailUIUtils.formatTime(order.updatedTimeSeconds) ?: "-"
        payMethodInfo.text = order.payMethodText ?: "-"
        // On SELL and RENT_OUT the user is the seller, so the row shows the buyer; on BUY and
        // RENT_IN it shows the seller.
        val partner = if (mode == SellRentKind.SELL || mode == SellRentKind.RENT_OUT) order.buyer else order.seller
        sellerInfo.text = partner?.nickname ?: "-"
        val rental = mode == SellRentKind.RENT_IN || mode == SellRentKind.RENT_OUT
        rentTermLabel.showIf(rental)
        rentTermValue.showIf(rental)
        // The term text is set even when the rows are hidden for a non-rental order.
        rentTermValue.text = order.rentInDay?.toString() ?: "-"
    }

    /**
     * The "more" button opens a menu of [actions]; each entry acts on [order] as the user's side
     * [mode] allows.
     */
    @Suppress("UNUSED_PARAMETER")
    fun bindMoreActions(
        activity: BuffActivity, moreButton: View, actions: List<MenuAction>, reload: () -> Unit, actionButton: ProgressButton?,
        listener: OrderActionListener?, order: BillOrder, mode: SellRentKind, steamInfo: () -> P2PTradePartnerSteamInfoDisplay
    ) {
        // A new popup is built on each tap: a vertical list with one padded TextView per entry of
        // actions, kept in the given order.
        moreButton.onClick {
            val list = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
            // The last argument makes the popup focusable, so touches outside it close it.
            val popup = PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
            val contract = object : ViewUpdater {
                override fun onSuccess() = reload()
            }
            // With no actionButton, a new ProgressButton is created here for the binder. A success
            // reported through contract reloads the page.
            val binder = BidListItemBinder(ViewUtils.dpToPx(activity, 120), activity, actionButton ?: ProgressButton(activity), contract, order, mode, reload, steamInfo)
            actions.forEach { action ->
                val item = TextView(activity).apply {
                    val padding = ViewUtils.dpToPx(activity, 12)
                    setPadding(padding, padding, padding, padding)
                }
                // Each entry is bound together with its label resource and the popup, so the entry
                // can dismiss the popup itself.
                binder(item, OrderHistoryDetailUIUtils.PopupMenuItem(action, action.labelResId()), popup)
                list.addView(item)
            }
            popup.showAsDropDown(moreButton)
        }
    }

    /**
     * The trade partner's Steam name and level, shown for the side that trades with them;
     * the refresh button fetches them again.
     */
    @Suppress("UNUSED_PARAMETER")
    fun bindSteamInfo(steamInfo: P2PTradePartnerSteamInfoDisplay?, binding: OrderHistoryContentBinding, mode: SellRentKind, onRefresh: () -> Unit) {
        // Without partner info, the whole Steam block is hidden and nothing else is bound.
        if (steamInfo == null) {
            binding.steamInfoBlock.gone()
            return
        }
        binding.steamInfoBlock.show()
        // Only the parts that are present are joined with two spaces. Example: name "A", level 5
        // and no age give "A  Lv.5".
        binding.steamInfoText.text = listOfNotNull(steamInfo.steamName, steamInfo.steamLevel?.let { "Lv.$it" }, steamInfo.steamAge).joinToString("  ")
        steamInfo.steamAvatar?.let { binding.steamInfoAvatar.loadImage(it) }
        binding.steamInfoRefresh.onClick { onRefresh() }
    }

    /** The server's prompt for the order (its fail_confirm), shown once when the page binds. */
    @Suppress("UNUSED_PARAMETER")
    fun showOrderPrompt(order: BillOrder, mode: SellRentKind, activity: BuffActivity) {
        // Nothing is shown when the order has no failConfirm. Each call shows a new dialog whose
        // OK only closes it.
        order.failConfirm?.let { prompt ->
            DialogBuilderHelper.create(activity)
                .setMessage(prompt.message)
                .setPositiveButton(StringIds.ok, null)
                .show()
        }
    }

    /**
     * The fee-discount coupon recommendation: shown while a coupon can still be applied, with
     * the picked coupon ([selectedCouponId]) marked; a tap picks the order's coupon.
     */
    @Suppress("UNUSED_PARAMETER")
    fun bindRecommend(
        order: BillOrder, guideView: View, scrollView: NestedScrollView, recommendView: View, canApplyFeeDiscount: Boolean,
        selectedCouponId: String?, onSelected: (String?) -> Unit
    ) {
        val couponId = order.feeDiscountCouponInfo?.couponId
        // The guide and the recommendation are shown only when a discount can be applied and the
        // order allows showing the coupon.
        val show = canApplyFeeDiscount && order.showFeeDiscountCoupon
        guideView.showIf(show)
        recommendView.showIf(show)
        // Marked as picked only when a coupon is selected and it matches the order's coupon; two
        // nulls do not count as picked.
        recommendView.isSelected = selectedCouponId != null && selectedCouponId == couponId
        recommendView.onClick {
            onSelected(couponId)
            // onSelected is called even with a null coupon id, but the view is marked only when an
            // id exists.
            recommendView.isSelected = couponId != null
        }
    }

    /** Opens the rent order's state history. */
    fun showRentStateHistory(activity: BuffActivity, order: BillOrder, mode: SellRentKind) {
        // One line per flow entry, made of its present texts joined by two spaces. A missing list
        // gives an empty message.
        val lines = order.rentStateFlowList.orEmpty().joinToString("\n") { listOfNotNull(it.stateText, it.subStateText, it.rightText).joinToString("  ") }
        DialogBuilderHelper.create(activity)
            .setTitle(if (mode == SellRentKind.RENT_OUT) R.string.order_detail_type_rent_out else R.string.order_detail_type_rent_in)
            .setMessage(lines)
            .setPositiveButton(StringIds.ok, null)
            .show()
    }

    /**
     * The action button of a bought or sold order: the seller delivers, the buyer asks for the
     * offer; other states hide it.
     */
    @Suppress("UNUSED_PARAMETER")
    fun bindTradeActions(
        order: BillOrder, activity: BuffActivity, mode: SellRentKind, stateView: TextView, actionButton: ProgressButton,
        loader: PageLoader, listener: OrderActionListener
    ) {
        // Conditions are checked in order and the first match wins. The send-offer case must stay
        // before the ask-offer case, because the ask-offer condition also covers every send-offer
        // order.
        stateView.text = order.stateText.orEmpty()
        when {
            mode == SellRentKind.SELL && order.isDeliverable -> {
                actionButton.show()
                actionButton.setText(R.string.order_detail_action_deliver)
                actionButton.onClick { SellHistoryAction(order, actionButton, activity, loader)() }
            }
            // Example: a BUY order, TO_BE_DELIVERED, P2P, with no tradeOfferId and
            // sellerAskedToSendOffer null gets "send offer". The same order with a tradeOfferId
            // falls through to "ask for the offer".
            mode == SellRentKind.BUY && order.state == OrderDescriptor.TO_BE_DELIVERED && order.isP2P && order.tradeOfferId == null && order.sellerAskedToSendOffer != true -> {
                actionButton.show()
                actionButton.setText(R.string.order_detail_action_send_offer)
                // A successful send tells listener that the order changed.
                val contract = object : ViewUpdater {
                    override fun onSuccess() = listener.onOrderUpdated()
                }
                actionButton.onClick { OrderStateActionHandler(BillOrderState.P2P_SEND_OFFER, activity, actionButton, contract, order)() }
            }
            mode == SellRentKind.BUY && order.state == OrderDescriptor.TO_BE_DELIVERED && order.sellerAskedToSendOffer != true -> {
                actionButton.show()
                actionButton.setText(R.string.order_detail_action_ask_offer)
                actionButton.onClick { RequestPurchaseAction(actionButton, order)() }
            }
            else -> actionButton.gone()
        }
    }

    /**
     * The action buttons of a rent order: the lessor hands the item over; while the lessee can
     * return the item ([BillOrder.rentCanReturn]) they may buy it out instead ([buyOutCoroutine],
     * then [reload]) or return it after a confirmation ([ShowRentReturnDialogAction]).
     */
    @Suppress("UNUSED_PARAMETER")
    fun bindRentActions(
        order: BillOrder, activity: BuffActivity, isRentIn: Boolean, actionButton: ProgressButton, rentActionButton: ProgressButton,
        loader: PageLoader, listener: OrderActionListener, reload: () -> Unit, launcher: ActivityResultLauncher<Intent>
    ) {
        // The lessee case: the user rents in and the item can still be returned. The deliver
        // branch requires !isRentIn, so a rent-in order never gets the deliver button.
        val lessee = isRentIn && order.rentCanReturn
        when {
            !isRentIn && order.isDeliverable -> {
                actionButton.show()
                actionButton.setText(R.string.order_detail_action_deliver)
                actionButton.onClick { RentOutButtonAction(actionButton, order, rentActionButton, loader)() }
            }
            lessee -> {
                actionButton.show()
                actionButton.setText(R.string.order_detail_action_buy_out)
                // The buy-out runs in activity.launchOnUI through buyOutCoroutine, which receives
                // reload.
                actionButton.onClick { activity.launchOnUI { buyOutCoroutine(order, actionButton, activity, reload) } }
            }
            else -> actionButton.gone()
        }
        // The return button is visible only to the lessee; its text and listener are set anyway.
        rentActionButton.showIf(lessee)
        rentActionButton.setText(R.string.order_detail_action_return)
        rentActionButton.onClick { ShowRentReturnDialogAction(activity, order, rentActionButton, loader)() }
    }

    /** Whether the buyer's paid amount is shown: it is known and differs from the price. */
    fun shouldShowPaid(order: BillOrder): Boolean =
        order.paidAmount != null && order.paidAmount.toDoubleSafe() != order.price.toDoubleSafe()

    /**
     * The price rows of a bought or sold order: total, coupon discount, channel fee and paid
     * amount for the buyer, income for the seller, and the coupon selector.
     */
    fun bindTradeContent(
        activity: BuffActivity, order: BillOrder, isBuyer: Boolean, coupons: List<Coupon>, originalCouponId: String,
        launcher: ActivityResultLauncher<Intent>,
        totalPriceLabel: TextView, totalPriceValue: TextView, couponDiscountLabel: TextView, couponDiscountValue: TextView,
        paidLabel: TextView, paidValue: TextView, refundPriceLabel: TextView, refundPriceValue: TextView,
        incomeLabel: TextView, incomeValue: TextView, selectCoupon: View, payChannelFeeLabel: TextView, payChannelFeeValue: TextView
    ) {
        // The price rows depend on the user's side. The coupon discount, channel fee and paid rows
        // are shown only to the buyer; income is shown only to the seller; the refund rows are
        // always hidden.
        totalPriceValue.text = order.price.formatCurrencyFromDefault()
        val coupon = order.couponInfo
        couponDiscountLabel.showIf(isBuyer && coupon != null)
        couponDiscountValue.showIf(isBuyer && coupon != null)
        coupon?.let { couponDiscountValue.text = "-" + it.discountedPrice.formatCurrencyFromDefault() }
        val fee = order.payChannelFee
        payChannelFeeLabel.showIf(isBuyer && fee.toDoubleSafe() != 0.0)
        payChannelFeeValue.showIf(isBuyer && fee.toDoubleSafe() != 0.0)
        fee?.let { payChannelFeeValue.text = it.formatCurrencyFromDefault() }
        // Example: price 10.00 and paid 9.50 shows the row; a paid amount of 10 equals 10.0 and
        // hides it.
        val paid = isBuyer && shouldShowPaid(order)
        paidLabel.showIf(paid)
        paidValue.showIf(paid)
        // The !! holds because paid implies shouldShowPaid, which checked that paidAmount is not
        // null.
        if (paid) paidValue.text = order.paidAmount!!.formatCurrencyFromDefault()
        refundPriceLabel.gone()
        refundPriceValue.gone()
        val income = order.income
        incomeLabel.showIf(!isBuyer && income != null)
        incomeValue.showIf(!isBuyer && income != null)
        income?.let { incomeValue.text = it.formatCurrencyFromDefault() }
        totalPriceLabel.show()
        // Only the seller gets the coupon selector.
        if (isBuyer) selectCoupon.gone() else bindCouponSelector(order, coupons, originalCouponId, selectCoupon, activity, launcher)
    }

    /**
     * The seller's fee-discount coupon: shown when the order shows one; a tap opens the coupon
     * picker when the coupon can still be changed.
     */
    @Suppress("UNUSED_PARAMETER")
    fun bindCouponSelector(
        order: BillOrder, coupons: List<Coupon>, originalCouponId: String, selectCoupon: View, activity: BuffActivity,
        launcher: ActivityResultLauncher<Intent>
    ) {
        selectCoupon.showIf(order.showFeeDiscountCoupon)
        (selectCoupon as? TextView)?.text = order.feeDiscountCouponInfo?.couponId ?: ""
        // When the coupon can no longer be changed, the listener is cleared so that a listener
        // from an earlier bind does not stay on the view.
        if (order.canChangeFeeDiscountCoupon) {
            selectCoupon.onClick { PopulateCouponsAction(activity, order, coupons, launcher)() }
        } else {
            selectCoupon.setOnClickListener(null)
        }
    }

    /** Cancels the order [order] from the side [kind]: the delivery of a sold or rented-out order, after its preview. */
    fun retractOrderOf(activity: BuffActivity, order: BillOrder, kind: SellRentKind) {
        // Both rent kinds cancel as RENT and everything else as SELL. The nested NoOpAction means
        // nothing runs after the cancel finishes.
        val type = if (kind == SellRentKind.RENT_IN || kind == SellRentKind.RENT_OUT) OrderType.RENT else OrderType.SELL
        retractOfType(order.game, order.id, activity, type, NoOpAction)
    }

    /** Cancels rent order [orderId] of [game], after its preview; [callback] runs once it is done. */
    fun retractRent(game: String, orderId: String, activity: BuffActivity, callback: () -> Unit) =
        retractOfType(game, orderId, activity, OrderType.RENT, callback)

    /** Cancels order [orderId] of [game] and [type], after its preview; [callback] runs once it is done. */
    fun retractOfType(game: String, orderId: String, activity: BuffActivity, type: OrderType, callback: () -> Unit) {
        // game is passed on as the appId argument of the preview and cancel requests.
        activity.launchOnUI {
            cancelDeliveryOrderWithPreviewAction(activity, orderId, game, type, callback)
        }
    }

    /** Cancels order [orderId] at once; [onDone] runs once it is done. */
    fun cancelDeliveryOrder(orderId: String, appId: String, activity: BuffActivity, orderType: OrderType, onDone: () -> Unit) {
        // Cancels without the preview or the confirmation step, going straight to
        // cancelOrderAction.
        activity.launchOnUI {
            cancelOrderAction(activity, onDone, orderId, appId, orderType)
        }
    }

    /**
     * Cancels the payment of the won auction's order [order] (see [auctionBidSuccessCoroutine]);
     * [onDone] runs once it is done.
     */
    @Suppress("UNUSED_PARAMETER")
    fun startAuctionBid(order: BillOrder, activity: BuffActivity, button: ProgressButton, onDone: () -> Unit) {
        // Passes order.id and order.game to auctionBidSuccessCoroutine, with onDone as its finish
        // callback.
        activity.launchOnUI {
            auctionBidSuccessCoroutine(activity, onDone, order.id, order.game)
        }
    }
}
