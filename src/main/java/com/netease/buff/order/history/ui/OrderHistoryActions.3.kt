package com.netease.buff.order.history.ui

import com.netease.buff.databinding.DialogBinding
import checkout.PayHelper
import checkout.PaySource
import coupons.CouponUtils
import dialogs.LoadingDialog
import dialogs.SteamGuideDialogs
import app.endpoints.OkResult
import extensions.exhaustive
import extensions.ifNotBlank
import extensions.launchOnUI
import extensions.launchOnView
import extensions.runInBackground
import utils.toast
import helpers.ClipboardHelper
import ui.dialog.DelayHelper
import com.netease.buff.market.model.PayMethodType as PayMethod
import refresh.RefreshManager
import requests.OrderActionRequest
import resources.StringIds
import router.DetailRouter
import app.listing.router.MembershipRouter
import updates.ViewUpdater
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.MessageResult
import com.netease.buff.market.model.BillOrder
import com.netease.buff.market.model.BuyOrder
import com.netease.buff.market.model.P2PTradePartnerSteamInfoDisplay
import com.netease.buff.order.history.ui.OrderHistoryDetailUIUtils.BillOrderState
import com.netease.buff.order.history.ui.OrderHistoryDetailUIUtils.DetailItem
import com.netease.buff.userCenter.model.Coupon
import com.netease.buff.tradeCenter.view.TradeCenterActivity
import com.netease.ps.sly.candy.view.ProgressButton
import android.content.Intent
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher

internal class OrderHistoryActions {

    /**
     * Retrying a payment takes the same path as the P2P_SEND_OFFER state, with the same first
     * argument.
     */
    internal inner class RetryPaymentAction(val activity: BuffActivity, val button: ProgressButton, val viewUpdater: ViewUpdater, val billOrder: BillOrder) : () -> Unit {
        override fun invoke() {
            OrderHistoryDetailUIUtils.sendP2pOffer(true, activity, button, viewUpdater, billOrder)
        }
    }

    internal inner class OrderStateActionHandler(val currState: BillOrderState, val activity: BuffActivity, val button: ProgressButton, val viewUpdater: ViewUpdater, val billOrder: BillOrder) : () -> Unit {
        override fun invoke() {
            when (currState) {
                BillOrderState.P2P_SEND_OFFER -> {
                    OrderHistoryDetailUIUtils.sendP2pOffer(true, activity, button, viewUpdater, billOrder)
                }
                BillOrderState.RETRIEVAL -> {
                    TradeCenterActivity.launch(activity, offerId = billOrder.tradeInfo.offerId)
                }
                // These four single-method states all resume through continuePayment; SPLIT_PAY
                // takes the split-payment path with an extra argument of 1.
                BillOrderState.NETEASE_PAY, BillOrderState.ALIPAY_HUABEI, BillOrderState.ALIPAY_ZFT, BillOrderState.WE_CHAT_PAY -> {
                    PayHelper.continuePayment(activity, activity, activity, button, viewUpdater, billOrder, activity)
                }
                BillOrderState.SPLIT_PAY -> {
                    PayHelper.continueSplitPayment(activity, activity, activity, button, viewUpdater, billOrder, activity, 1)
                }
                BillOrderState.RE_PURCHASABLE -> {
                    // The primary pay id is used only when it is not blank; otherwise the fallback one.
                    val payId = (if (billOrder.primaryPayId.ifNotBlank() != null) billOrder.primaryPayId else null) ?: billOrder.fallbackPayId ?: return
                    // Null when the order has no pay method or its value matches no PayMethod
                    // entry.
                    val payMethod = billOrder.payMethod?.let { value -> PayMethod.values().find { p -> p.value == value } }
                    PayHelper.payForGoods(activity, payMethod!!, billOrder.goodsId, billOrder.price, billOrder.sellOrderId!!, billOrder.goods?.name ?: "", payId, viewUpdater, button, billOrder.goods, PaySource.BUY_HISTORY)
                }
                BillOrderState.WAITING_FOR_PAYING -> {
                    // Unlike RE_PURCHASABLE, this passes the existing bill order's id, its pay
                    // params and whether pay info exists.
                    val payId = (if (billOrder.primaryPayId.ifNotBlank() != null) billOrder.primaryPayId else null) ?: billOrder.fallbackPayId ?: return
                    val payMethod = billOrder.payMethod?.let { value -> PayMethod.values().find { p -> p.value == value } }
                    PayHelper.payForGoods(activity, payMethod!!, billOrder.goodsId, billOrder.price, billOrder.sellOrderId!!, billOrder.goods?.name ?: "", payId, viewUpdater, button, billOrder.goods, PaySource.BUY_HISTORY, hasPayInfo = billOrder.payInfo != null, billOrderId = billOrder.id, payParams = billOrder.payParams)
                }
            }.exhaustive
        }
    }

    internal class InvokeCallbackAction(val callback: () -> Unit) : () -> Unit {
        override fun invoke(): Unit = callback()
    }

    internal object NoOpAction : () -> Unit {
        override fun invoke(): Unit { }
    }

    internal class PurchaseSuccessCallback(private val button: ProgressButton) : (BasicJsonResponse) -> Unit {
        override fun invoke(p1: BasicJsonResponse) {
            button.showSuccess()
        }
    }

    internal class PurchaseFailureCallback(private val button: ProgressButton) : (MessageResult<BasicJsonResponse>) -> Unit {
        override fun invoke(msg: MessageResult<BasicJsonResponse>) {
            // The server message is toasted before the button switches to its failure state.
            button.toast(msg.message)
            button.showFailure()
        }
    }

    internal inner class RequestPurchaseAction(val button: ProgressButton, val billOrder: BillOrder) : () -> Unit {
        override fun invoke() {
            button.launchOnView {
                // The button shows loading before the request starts; the two callbacks then
                // switch it to success or failure.
                button.loading()
                OrderActionRequest(billOrder.id).request(onError = PurchaseFailureCallback(button), onSuccess = PurchaseSuccessCallback(button))
            }
        }
    }

    internal class ShowDialogAction(val binding: DialogBinding) : () -> Unit {
        override fun invoke() {
            val context = binding.layout.context
            // NoOpAction is passed, so no extra step follows the guide dialog.
            SteamGuideDialogs.show(context, true, NoOpAction)
        }
    }

    internal inner class DispatchOrderAction(val billOrder: BillOrder?, val activity: BuffActivity, val items: List<DetailItem>, val imageView: ImageView, val button: ProgressButton, val viewUpdater: ViewUpdater, val mode: DetailRouter.Mode, val onViewable: () -> Unit, val partnerInfo: () -> P2PTradePartnerSteamInfoDisplay) : () -> Unit {
        override fun invoke() {
            // Without a bill order nothing is populated.
            val order = billOrder ?: return
            OrderHistoryDetailUIUtils.populateOrderDetail(activity, items, imageView, button, viewUpdater, order, mode, onViewable, partnerInfo)
        }
    }

    internal inner class CopyOrderNumberAction(val activity: BuffActivity, val billOrder: BillOrder) : () -> Unit {
        override fun invoke() {
            ClipboardHelper.copy(activity, billOrder.id)
            activity.toastLong(BuyOrder.getString(StringIds.orderNumberCopied))
        }
    }

    internal inner class PopulateCouponsAction(val activity: BuffActivity, val billOrder: BillOrder, val coupons: List<Coupon>, val launcher: ActivityResultLauncher<Intent>) : () -> Unit {
        override fun invoke() {
            activity.launchOnUI {
                val orderCouponId = billOrder.feeDiscountCouponInfo?.couponId

                val price = billOrder.price
                val orderId = billOrder.tradeInfo.orderId
                val isOriginalCouponAvailable = CouponUtils.isCouponAvailable(billOrder.feeDiscountCouponInfo?.couponId, coupons, OriginalCouponFinder)
                // A null or blank coupon id gives an empty list rather than a list holding a blank
                // id.
                val orderCouponIds = if (orderCouponId != null && !orderCouponId.isBlank()) listOf(orderCouponId) else emptyList()
                // The order's coupon is preselected only if OriginalCouponFinder finds it among
                // the given coupons.
                val selectedCouponId = if (isOriginalCouponAvailable) billOrder.feeDiscountCouponInfo?.couponId else null
                val intent = MembershipRouter.buildIntent(activity, orderCouponId, orderCouponIds, null, selectedCouponId, false, billOrder.goodsId, price, orderId, MembershipRouter.ChangeType.BILL_ORDER_CHANGE, billOrder.id)

                launcher.launch(intent)
            }
        }
    }

    /**
     * Returns the first coupon whose id equals the original id exactly, or null when none match.
     */
    internal object OriginalCouponFinder : (List<Coupon>, String) -> Coupon? {
        override fun invoke(coupons: List<Coupon>, originalCouponId: String): Coupon? {
            return coupons.find { it.couponId == originalCouponId }
        }
    }

    /**
     * invoke suspends, so it must be called from a coroutine; the loading dialog is shown only on
     * the delayed path.
     */
    internal inner class CancelOrderAction(val activity: BuffActivity, private val onViewable: () -> Unit, val billOrder: BillOrder) {
        suspend operator fun invoke() {
            var finished = false
            var dialog: LoadingDialog? = null
            // The loading dialog appears only if the request is still running after a second.
            activity.launchOnUIDelayed(1000L) {
                if (!finished) {
                    dialog = LoadingDialog(activity).also { it.show() }
                }
            }
            val result = runInBackground { OrderHistoryDetailUIUtils.cancelPaymentRequest(billOrder) }
            // Set before dismissing, so a delayed block that runs after this point sees the
            // request as done and never opens a dialog that nothing would dismiss.
            finished = true
            dialog?.dismiss()

            when (result) {
                is MessageResult -> {
                    activity.toastLong(result.message)
                }
                is OkResult -> {
                    activity.toastLong(BuyOrder.getString(StringIds.paymentCancelled))
                }
            }.exhaustive

            // Both history pages are marked stale whether cancelling succeeded or failed, so they
            // reload the next time they are shown.
            RefreshManager.markDirty(RefreshManager.Page.BUY_HISTORY, RefreshManager.Page.RENT_IN_HISTORY)

            // onViewable runs only after the toast, the refresh marking and a 300 ms pause.
            DelayHelper.delay(300L)
            onViewable.invoke()
        }
    }
}
