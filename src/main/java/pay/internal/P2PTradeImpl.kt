/*
 * Drives the steps of a peer-to-peer trade through small function objects that a TradeLauncher or
 * an activity runs. Batch workers share one channel of trade ids, send each delivery or retrieval
 * request for the matching order, and post the results to a second channel. A null id in that
 * channel ends all the workers. Other handlers react to a stuck buy query, refresh or reload a
 * BuyContract depending on the TradePage, and update the buyer-info loading view. The rest reload
 * partner Steam info into an open dialog, or set an origin on PayState before moving the pay flow
 * to its next PayLauncher state.
 */
package pay.internal

import android.content.DialogInterface
import com.netease.buff.databinding.BuyerInfoDialogBinding
import app.dialog.showPrompt
import order.OrderType
import app.pay.TradeEvent
import app.pay.TradeLauncher
import app.pay.TradePage
import app.pay.TradeState
import app.userCenter.request.BatchDeliveryRequest
import app.userCenter.request.DeliveryRequest
import app.userCenter.request.RetrievalRequest
import app.util.sendSafely
import billorder.OrderGroupSource
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.model.config.PromptTextConfig
import com.netease.buff.core.model.config.SteamConfig
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.market.model.BillOrder
import com.netease.ps.sparrow.activity.ActivityLaunchable
import app.trade.contract.BuyContract
import com.netease.buff.widget.util.pay.pageContract.TradeContract
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import pay.report.TradeFailureLog
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.binding.LoadingBinding
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.network.MessageResult
import com.netease.buff.entry.WebActivity
import com.netease.buff.market.model.P2PTradePartnerSteamInfoDisplay
import com.netease.ps.sly.candy.view.ProgressButton
import app.endpoints.OkResult
import pay.PayOrderTypes
import pay.PayState
import pay.PayView
import prompt.dialog.PromptDialog
import app.market.request.BillOrderPartnerSteamInfoRequest
import app.market.request.TradePartnerSteamInfoRequest
import com.netease.buff.R
import jaltaVik.JaltaVikHelper
import tradeCenter.TradeData
import extensions.drawable
import extensions.launchOnUI
import extensions.setDrawables
import util.withUiContext

internal object P2PTradeImpl {

    /**
     * Worker that can run alongside copies of itself on the same two channels. Each received id is
     * handled once by whichever worker takes it. An id can produce zero, one or two results, all
     * keyed by the order's id. Orders that match none of the branches send nothing.
     */
    class TradeCenterBatchCoroutine(
        private val tradeContext: TradeState,
        private val tradeIdChannel: Channel<String?>,
        private val trader: TradeLauncher,
        private val resultChannel: Channel<Pair<String, ValidatedResult<BasicJsonResponse>>>
    ) : suspend (CoroutineScope) -> Unit {

        override suspend operator fun invoke(coroutineScope: CoroutineScope) {
            // The finished check runs only between ids. receive() suspends until an id arrives, so
            // a finished trade stops the loop only once another value is received.
            while (!tradeContext.isFinished()) {
                val tradeId = tradeIdChannel.receive()
                if (tradeId == null) {
                    // Pass the end marker on so the other workers stop too
                    tradeIdChannel.send(null)
                    return
                }

                // The note coroutine is launched before the requests and is not awaited, so it
                // runs independently of them.
                trader.launch(AddNoteCoroutine(tradeContext, tradeId))

                // The contract must be a TradeContract; any other contract type throws
                // ClassCastException here.
                val order = (tradeContext.contract() as TradeContract).findOrder(tradeId)
                val userSession = SteamConfig.sessionFor(tradeContext.game())
                if (order is OrderGroupSource.SingleOrder && order.type == OrderGroupSource.Type.DELIVERY) {
                    val result = DeliveryRequest(userSession, order.order().id, tradeContext.game()).fetch()
                    resultChannel.sendSafely(order.id to result)
                } else if (order is OrderGroupSource.SingleOrder && order.type == OrderGroupSource.Type.RETRIEVAL) {
                    val result = RetrievalRequest(userSession, order.order().id, tradeContext.game()).fetch()
                    resultChannel.sendSafely(order.id to result)
                } else if (order is OrderGroupSource.BillOrders && order.type == OrderGroupSource.Type.DELIVERY && order.orders().any { it.isDeliverable() }) {
                    // Every non-RENT order falls into the second list and is sent as
                    // OrderType.SELL. For example, orders [RENT, SELL, RENT] make one rent request
                    // with two ids and one sell request with one id. That sends two results with
                    // the same key.
                    val (rentBillOrders, sellBillOrders) = order.orders().partition { it.orderType() == OrderType.RENT }
                    if (rentBillOrders.isNotEmpty()) {
                        val result = BatchDeliveryRequest(userSession, rentBillOrders.map { it.orderId() }, OrderType.RENT, tradeContext.game()).fetch()
                        resultChannel.sendSafely(order.id to result)
                    }
                    if (sellBillOrders.isNotEmpty()) {
                        val result = BatchDeliveryRequest(userSession, sellBillOrders.map { it.orderId() }, OrderType.SELL, tradeContext.game()).fetch()
                        resultChannel.sendSafely(order.id to result)
                    }
                }
            }
        }

    }

    /**
     * Releases the trade's pending state if there is one; a null pending state makes this a no-op.
     */
    class ReleaseStateCoroutine(
        private val tradeContext: TradeState,
    ) : suspend (ActivityLaunchable) -> Unit {
        override suspend operator fun invoke(launchable: ActivityLaunchable) {
            val tradeState = tradeContext.pendingState()
            tradeState?.release()
        }
    }

    /**
     * Shows the stuck-query prompt. Confirm calls the supplied handler, and any dismissal runs the
     * failure path in handleBuyQueryDismiss with the dismissed dialog.
     */
    class DispatchBuyQueryCoroutine(
        private val buyQueryStuckSettings: PromptTextConfig,
        private val buyQueryStuckClickHandler: () -> Unit,
        private val tradeContext: TradeState,
        private val tradeOrders: List<BillOrder>,
        private val trader: TradeLauncher,
    ) : suspend (BuffActivity) -> Unit {
        override suspend operator fun invoke(activity: BuffActivity) {
            buyQueryStuckSettings.showPrompt(
                activity.getLaunchableContext(),
                cancelable = true,
                onConfirm = buyQueryStuckClickHandler,
                onDismiss = {
                    handleBuyQueryDismiss(tradeContext, tradeOrders, trader, it)
                },
            )
        }

        companion object {
        /**
         * Records the failure and finishes the trade as FAILED_TOTALLY before looking at the page.
         * Those two steps therefore happen even on pages that then throw IllegalStateException.
         * Pages not listed in the when fall to null, and nothing further runs.
         */
        fun handleBuyQueryDismiss(tradeContext: TradeState, tradeOrders: List<BillOrder>, trader: TradeLauncher, dismissedDialog: DialogInterface?) {
            TradeFailureLog.record(tradeContext, tradeOrders)
            P2PTradeImpl.finishTrade(trader, TradeFailureReason.FAILED_TOTALLY, tradeContext)
            // The listener is built for the history pages and run for the dismissed dialog
            val listener = when (tradeContext.page()) {
                TradePage.BUY_HISTORY, TradePage.RENT_IN_HISTORY -> DialogInterface.OnDismissListener { dialog -> onHistoryDismissed(trader, tradeContext, dialog) }
                TradePage.BATCH_PURCHASE -> DialogInterface.OnDismissListener { dialog ->
                    onBatchPurchaseDismissed(trader, tradeContext, dialog)
                }
                TradePage.SELL_HISTORY, TradePage.SUPPLY, TradePage.RENT_IN_HISTORY_RETURN, TradePage.RENT_OUT_HISTORY, TradePage.MULTI_SUPPLY, TradePage.TRADE_CENTER_DELIVERY_BATCHED_FOR_SELL, TradePage.TRADE_CENTER_DELIVERY_BATCHED_FOR_RENT -> {
                    throw IllegalStateException("confused with the page ${tradeContext.page()}")
                }
                TradePage.TRADE_CENTER_BATCHED, TradePage.TRADE_CENTER_DELIVERY_ACCEPT, TradePage.TRADE_CENTER_RETRIEVAL_ACCEPT -> throw IllegalStateException("this branch should've been filtered")
                else -> null
            }
            listener?.onDismiss(dismissedDialog)
        }

            /**
             * Because of the as? cast, this does nothing when the contract is not a BuyContract.
             */
            class RefreshBuyHistoryCoroutine(
                private val tradeContext: TradeState,
            ) : suspend (ActivityLaunchable) -> Unit {
                override suspend operator fun invoke(launchable: ActivityLaunchable) {
                    (tradeContext.contract() as? BuyContract)?.refresh()
                }
            }

            /**
             * Same as the refresh coroutine, but calls reload() on the BuyContract instead.
             */
            class ReloadBuyHistoryCoroutine(
                private val tradeContext: TradeState,
            ) : suspend (ActivityLaunchable) -> Unit {
                override suspend operator fun invoke(launchable: ActivityLaunchable) {
                    (tradeContext.contract() as? BuyContract)?.reload()
                }
            }

        /**
         * Launches the refresh rather than calling it, so it runs through the trader like the
         * other coroutines.
         */
        private fun onHistoryDismissed(trader: TradeLauncher, tradeContext: TradeState, dialog: DialogInterface?) {
            trader.launch(RefreshBuyHistoryCoroutine(tradeContext))
        }
        
        /**
         * Batch purchase reloads the contract instead of refreshing it.
         */
        private fun onBatchPurchaseDismissed(trader: TradeLauncher, tradeContext: TradeState, dialog: DialogInterface?) {
            trader.launch(ReloadBuyHistoryCoroutine(tradeContext))
        }
        
        }

    }

    /**
     * Chooses the follow-up for a newly entered state by page; only BuyContract pages get
     * update().
     */
    class NewStateBuyHistoryCoroutine(
        private val tradeContext: TradeState,
    ) : suspend (ActivityLaunchable) -> Unit {
        override suspend operator fun invoke(launchable: ActivityLaunchable) {
            when (tradeContext.page()) {
                TradePage.GOODS_DETAILS, TradePage.BATCH_PURCHASE, TradePage.SELL, TradePage.SELL_BOOKMARKED, TradePage.SELL_STORE -> TradeEvent.SELLER_SEND
                TradePage.BUY_HISTORY -> (tradeContext.contract() as? BuyContract)?.update()
                TradePage.BUY_HISTORY_LIST -> {
                    // Comparing with true means a null shouldRefresh() is treated as no refresh.
                    if (tradeContext.shouldRefresh() == true) {
                        (tradeContext.contract() as? BuyContract)?.update()
                    }
                }
                // Rent and lease pages always update, with no shouldRefresh check.
                TradePage.RENT_IN_HISTORY, TradePage.RENT_OUT_HISTORY, TradePage.RENT_IN_HISTORY_RETURN, TradePage.LEASE -> {
                    (tradeContext.contract() as? BuyContract)?.update()
                }
                else -> null
            }
        }
    }

    /**
     * Hides the buyer-info loading view; the launchable is not used.
     */
    class BuyerInfoDismissCoroutine(
        private val binding: BuyerInfoDialogBinding,
    ) : suspend (ActivityLaunchable) -> Unit {
        override suspend operator fun invoke(launchable: ActivityLaunchable) {
            binding.loadingView.hide()
        }
    }

    /**
     * Sets retryAction as the loading view's retry listener, so a retry tap runs it.
     */
    class BuyerInfoRetryCoroutine(
        private val binding: BuyerInfoDialogBinding,
        private val retryAction: Runnable,
    ) : suspend (ActivityLaunchable) -> Unit {
        override suspend operator fun invoke(launchable: ActivityLaunchable) {
            binding.loadingView.setOnRetryListener(retryAction)
        }
    }

    /**
     * Needs at least one bill order id, because only the first is sent, with the order type
     * derived from payType.
     */
    private suspend fun refreshPartnerSteamInfo(
        state: PayState,
        dialog: AlertDialog,
        loading: LoadingBinding,
        view: PayView,
        onGetSteamInfoSuccess: ((P2PTradePartnerSteamInfoDisplay) -> Unit)?
    ) {
        val result = BillOrderPartnerSteamInfoRequest(state.billOrderIds[0], PayOrderTypes.fromPayType(state.payType)).seed()
        // The request may finish after the dialog is closed; returning here leaves the closed
        // dialog's views untouched.
        if (!dialog.isShowing) return

        loading.loadingView.dismiss()

        when (result) {
            is MessageResult -> {
                view.showError(result.message)
            }
            is OkResult -> {
                // Success also goes through showError, carrying the succeed tip string.
                view.showError(view.getString(R.string.jaltaVik_updateManifestAutomatically_succeed_tipMessage))
                val steamInfo = result.data.partnerInfo.toDisplay()
                JaltaVikHelper.showPartnerSteamInfo(loading, steamInfo)
                // The callback gets the same display object that was just rendered, and only on
                // success.
                onGetSteamInfoSuccess?.invoke(steamInfo)
            }
        }
    }

    private suspend fun refreshTradePartnerSteamInfo(
        state: PayState,
        dialog: AlertDialog,
        loading: LoadingBinding,
        view: PayView,
        onGetSteamInfoSuccess: ((P2PTradePartnerSteamInfoDisplay) -> Unit)?
    ) {
        // Needs at least one trade id. The contract must be a TradeContract and the first id's
        // data must be TradeData.AcceptTrade, or a ClassCastException is thrown.
        val trade = ((state.pageContract as TradeContract).findTradeData(state.tradeIds[0]) as TradeData.AcceptTrade).trade
        val result = TradePartnerSteamInfoRequest(trade.id).seed()

        // The request runs first; only the view work after it is done inside the UI context.
        withUiContext {
            if (!dialog.isShowing) return@withUiContext

            loading.loadingView.dismiss()

            when (result) {
                is MessageResult -> {
                    view.showError(result.message)
                }
                is OkResult -> {
                    view.showError(view.getString(R.string.jaltaVik_updateManifestAutomatically_succeed_tipMessage))
                    // Ignore info that belongs to another trade
                    if (result.data.partnerInfo.tradeId != trade.id) return@withUiContext
                    val steamInfo = result.data.partnerInfo.toDisplay()
                    JaltaVikHelper.showPartnerSteamInfo(loading, steamInfo)
                    onGetSteamInfoSuccess?.invoke(steamInfo)
                }
            }
        }
    }

    /**
     * For callers that cannot suspend. It starts startMachine in a UI coroutine and returns
     * without waiting for it.
     */
    fun startMachineNoSuspend(view: PayView, launcher: PayLauncher, state: PayState) {
        launchOnUI {
            startMachine(view, launcher, state)
        }
    }

    /**
     * Returns a deferred step: nothing runs until the lambda is called with an activity, and then
     * it passes the state's payInfo to StateTransitions.enter.
     */
    private fun enterTransitionState(view: PayView, state: PayState): suspend (BuffActivity) -> Unit = { activity ->
        StateTransitions.enter(view, state, activity, state.payInfo)
    }

    // Asks the user how to continue the trade
    private fun tradePromptState(state: PayState, view: PayView): suspend (BuffActivity) -> Unit = { activity ->
        val launchableContext = activity.launchableContext
        val config = PersistentConfig.appConfig.data.texts.p2pTradePrompt
        PromptDialog.show(
            launchableContext,
            config.copy(text = formatPromptText(config.text, state.payInfo)),
            onCancel = { transit(view, PayLauncher.USER_CANCELLED, state) },
            onPositive = { transit(view, PayLauncher.STEAM_WEB, state) },
            onNegative = { transit(view, PayLauncher.PROMPT_2, state) }
        )
    }

    /**
     * The origin is stored before transit runs, so the PayState already carries SET_COOKIE when
     * the CHECK_COOKIE_AUTH state is entered.
     */
    private fun onSetCookieClick(state: PayState, view: PayView): (ProgressButton) -> Unit = {
        state.cookieAuthOrigin = PayLauncher.SET_COOKIE
        transit(view, PayLauncher.CHECK_COOKIE_AUTH, state)
    }

    /**
     * Same pattern as the cookie button: loginOrigin is set to LOGGED_IN before moving to the
     * offer-prompt state.
     */
    private fun onLoggedInClick(state: PayState, view: PayView): (ProgressButton) -> Unit = {
        state.loginOrigin = PayLauncher.LOGGED_IN
        transit(view, PayLauncher.BUYER_REQUESTS_SELLER_FOR_OFFER_PROMPT, state)
    }

    /**
     * Opens the configured help URL in a WebActivity with an empty title; the clicked view is not
     * used.
     */
    private fun onHelpClick(activity: BuffActivity): (ImageView) -> Unit = {
        val url = PersistentConfig.appConfig.data.urls.p2pTradeHelp
        WebActivity.start(activity, url = url, title = "")
    }

    // Toggles the stored option and updates the check mark beside the text
    private val onOptionToggleClick: (TextView) -> Unit = {
        PersistentConfig.p2pTradeOptionChecked = !PersistentConfig.p2pTradeOptionChecked
        it.setDrawables(
            if (PersistentConfig.p2pTradeOptionChecked) it.drawable(R.drawable.ic_checkbox_checked)
            else it.drawable(R.drawable.ic_checkbox_unchecked)
        )
    }
}
