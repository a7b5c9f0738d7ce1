package com.netease.buff.order.history.ui

import android.content.DialogInterface
import android.widget.PopupWindow
import android.widget.TextView
import com.netease.buff.core.AppState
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
import progress.ProgressButtonHelper
import records.TradeHistory.SellRentKind
import requests.RentOutRequest
import resources.StringIds
import selling.ApiEndpointsLauncher
import selling.LaunchTarget
import app.pay.TradePage
import selling.TradeRequestParams
import selling.tradePageParams
import steam.SteamAccountHelper
import app.jaltavik.JaltaVikRunCompleteAction
import util.ViewUtils

class RentOutButtonAction(private val button: ProgressButton, private val order: BillOrder, private val pending: ProgressButton, private val callback: PageLoader?): () -> Unit {
    override fun invoke() {
        ViewUtils.runProgress(button) {
            RentOutOrderCoroutine(order, pending, button, callback).run()
        }
    }

    class RentOutOrderCoroutine(private val order: BillOrder, private val button: ProgressButton, private val pending: ProgressButton, private val callback: PageLoader?) {
        suspend fun run() {
            val request = RentOutRequest(order.id)
            val errCall = RentOutErrorCallback(button)
            val succeeded = RentOutSuccessCallback(button, pending, callback)
            request.execute(onError = errCall, onSuccess = succeeded)
        }

        class RentOutErrorCallback(private val button: ProgressButton): (MessageResult<BasicJsonResponse>) -> Unit {
            override fun invoke(result: MessageResult<BasicJsonResponse>) {
                ViewUtils.showMessage(button, result.message)
                // On error the progress is stopped, while on success it is reset.
                ProgressButtonHelper.stop(button)
            }
        }

        class RentOutSuccessCallback(private val button: ProgressButton, private val pending: ProgressButton, private val callback: PageLoader?): (BasicJsonResponse) -> Unit {
            override fun invoke(result: BasicJsonResponse) {
                ViewUtils.showMessage(button, ViewUtils.text(pending, StringIds.requestSucceeded))
                ProgressButtonHelper.reset(button)
                // Tracking runs before the reload, so it is recorded even without a page loader.
                PersistentConfig.trackRentOut(PersistentConfig.TrackType.RENT_OUT_HISTORY)
                // With a null loader the list is not reloaded after a successful rent-out.
                callback?.showContent()
            }
        }
    }
}

class SellHistoryAction(private val order: BillOrder, private val button: ProgressButton, private val activity: BuffActivity, private val callback: PageLoader?): () -> Unit {
    override fun invoke() {
        val page = TradePage.SELL_HISTORY
        val game = order.game
        val pageParams = tradePageParams(button, activity)
        val billOrderIds = listOf(order.id)
        // No item ids are sent, so the order is identified only by its bill order id.
        val itemIds  = listOf<String>()
        // Precondition: sellerSteamId must be set, otherwise this throws before anything is
        // launched.
        val steamId  = order.sellerSteamId!!
        val listener = SellOrderDialogListener(callback).withLifecycle(activity)
        val params = TradeRequestParams(page = page, game = game, pageParams = pageParams, billOrderIds = billOrderIds, itemIds = itemIds, steamId = steamId, pageListener = listener)

        ApiEndpointsLauncher.launch(LaunchTarget.from(activity), params)
    }

    class SellOrderDialogListener(private val callback: PageLoader?): TradeOfferDialogListener {
        private fun finishAndNotify() {
            PersistentConfig.trackRentOut(PersistentConfig.TrackType.SELL_HISTORY)
            callback?.showContent()
        }

        /**
         * Receiving the ids alone does not refresh the page; only a received sell order, a
         * received bill order or a finished flow does. A flow that reports several of these tracks
         * and reloads once for each.
         */
        override fun onOrderIdsReceived(sellOrderId: String, billOrderId: String) {
        }

        override fun onSellOrderReceived(id: String) {
            finishAndNotify()
        }

        override fun onFinished() {
            finishAndNotify()
        }

        /**
         * Cancelling or dismissing leaves the history page as it was, with nothing tracked.
         */
        override fun onCanceled() {}

        override fun onDismissed() {}

        override fun onBillOrderReceived(id: String) {
            finishAndNotify()
        }
    }
}

class ShowMessageAction(private val activity: BuffActivity, private val sequence: CharSequence): () -> Unit {
    override fun invoke() {
        DialogBuilderHelper.builder(activity).setMessage(sequence).setPositiveButton(StringIds.ok, null).show()
    }
}

/**
 * A stateless action that does nothing. The single instance is shared by every caller.
 */
object NoOpAction: () -> Unit {
    override fun invoke() {
    }
}

class OpenTradeWebAction(private val kind: SellRentKind, private val view: TextView, private val activity: BuffActivity, private val popup: PopupWindow): () -> Unit {
    override fun invoke() {
        // Kinds other than these four open no page, but the popup is still dismissed.
        when (kind) {
            SellRentKind.BUY, SellRentKind.SELL -> {
                WebActivity.start(ViewUtils.activityOf(view.context), url = AppState.configs().appData().urls().tradeHelpUrl(), title = "")
            }
            SellRentKind.RENT_IN, SellRentKind.RENT_OUT -> {
                WebActivity.start(activity, url = ApiEndpoints.rentWebUrl(), title = "")
            }
            else -> {}
        }
        popup.dismiss()
    }
}

class ShowTradeOfferAction(private val view: TextView, private val activity: BuffActivity, private val kind: SellRentKind, private val order: BillOrder, private val popup: PopupWindow, private val info: () -> P2PTradePartnerSteamInfoDisplay): () -> Unit {
    override fun invoke() {
        PaymentActions.runAfterCheck(view.context, PaymentActions.createCheck(activity, 180L), TradeOfferConfirmAction(kind, order, view, popup, info, activity))
    }

    class TradeOfferConfirmAction(private val kind: SellRentKind, private val order: BillOrder, private val view: TextView, private val popup: PopupWindow, private val info: () -> P2PTradePartnerSteamInfoDisplay, private val activity: BuffActivity): () -> Unit {
        override fun invoke() {
            val action = SendTradeOfferAction(order, info, activity)
            // Only sell orders flagged as needing the trade guide go through the guide check; rent
            // and buy orders send directly.
            if (kind == SellRentKind.SELL && order.needsTradeGuide) {
                JaltaVikRunCompleteAction.runChecked(context = view.context, action = action)
            } else {
                action()
            }
            // The popup closes at once, even when the guide check defers or skips sending the
            // offer.
            popup.dismiss()
        }

        class SendTradeOfferAction(private val order: BillOrder, private val info: () -> P2PTradePartnerSteamInfoDisplay, private val activity: BuffActivity): () -> Unit {
            override fun invoke() {
                // Without a trade offer url nothing opens, but the popup is still dismissed by the
                // caller.
                val url = order.tradeOfferUrl ?: return
                val tradeInfo = SteamWebActivity.TradeOfferModeInfo(tradePartnerInfo = info(), billOrderId = order.id, fromOrderHistory = true, tradeOfferMessage = order.tradeOfferMessage, tradeOfferToken = order.tradeOfferToken)
                // Steam id of the current user's side of the order; only falls back to the current account when not in multi-account mode
                val steamId: String? = if (SteamAccountHelper.isMultiAccount()) {
                    // If both the seller and the current user are null, the ids compare equal and
                    // the order is treated as the user's own sale, so the seller's steam id is
                    // used.
                    if (order.seller?.id == AppState.currentUser()?.id) order.sellerSteamId else order.buyerSteamId
                } else {
                    if (order.seller?.id == AppState.currentUser()?.id) {
                        order.sellerSteamId ?: SteamAccountHelper.currentAccount()?.steamId
                    } else {
                        order.buyerSteamId ?: SteamAccountHelper.currentAccount()?.steamId
                    }
                }
                SteamWebActivity.start(activity = activity, url = url, title = "", mode = SteamWebActivity.Mode.TRADE_OFFER, tradeOfferModeInfo = tradeInfo, tradeOfferId = order.tradeOfferId, closeOnSuccess = false, steamId = steamId)
            }
        }
    }
}

class RetractOrderAction(private val activity: BuffActivity, private val order: BillOrder, private val kind: SellRentKind, private val popup: PopupWindow): () -> Unit {
    override fun invoke() {
        OrderHistoryActions.retractOrderOf(activity, order, kind)
        popup.dismiss()
    }
}

class ConfirmRetractAction(private val order: BillOrder, private val activity: BuffActivity, private val callback: () -> Unit): () -> Unit {
    override fun invoke() {
        // Rent is checked before sell. An order that is neither does nothing, and the callback is
        // not passed on.
        if (order.isRent) {
            OrderHistoryActions.retractRent(order.game, order.id, activity, callback)
        } else if (order.isSell) {
            OrderHistoryActions.retractOfType(order.game, order.id, activity, OrderType.SELL, callback)
        }
    }

    class SellConfirmDialogClick(private val order: BillOrder, private val activity: BuffActivity, private val callback: () -> Unit): (DialogInterface, Int) -> Unit {
        override fun invoke(dialog: DialogInterface, which: Int) {
            OrderHistoryActions.retractOfType(order.game, order.id, activity, OrderType.SELL, callback)
        }
    }

    /**
     * Dialog handler that ignores which button was pressed. Unlike ConfirmRetractAction, it
     * retracts rent orders through retractOfType with OrderType.RENT rather than retractRent.
     */
    class RentConfirmDialogClick(private val order: BillOrder, private val activity: BuffActivity, private val callback: () -> Unit): (DialogInterface, Int) -> Unit {
        override fun invoke(dialog: DialogInterface, which: Int) {
            OrderHistoryActions.retractOfType(order.game, order.id, activity, OrderType.RENT, callback)
        }
    }
}
