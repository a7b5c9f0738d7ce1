/*
 * Runs the payment stage of a batch purchase, from creating pay orders to handing bill orders to a
 * P2P trade. A single sell order is delegated to the single-purchase order creation, and a WeChat
 * or NetEase Pay method goes to the external-pay path. Any other case moves to the next pay step.
 * After payment, createPayOrdersAfterPaymentSuccess fans the sell orders out to worker coroutines
 * through a channel and gathers their failures through a second channel. The small callback
 * classes each capture a BatchBuyState or PayStateBasicData and launch the matching suspend job in
 * that data's scope, so dialog and payment callbacks can resume the flow later.
 */
package pay.scene

import android.view.LayoutInflater
import com.netease.buff.databinding.PayPreviewBinding
import app.endpoints.OkResult
import app.trade.state.BatchBuyState
import app.trade.state.PayPageData
import app.trade.state.PayStep
import app.user.BalanceNotifier
import util.clamp
import util.launchSafely
import extensions.withIO
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.network.MessageResult
import com.netease.buff.market.model.SellOrder
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import pay.internal.PayImpl
import ui.dialog.DialogBuilderHelper
import callback.P2PTradeCallback
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.market.model.BillOrder
import com.netease.buff.market.model.PaidInfo
import com.netease.buff.market.model.PayMethodType as PayMethod
import com.netease.buff.market.network.response.BatchBuyCreatePayOrderResponse
import com.netease.buff.market.network.response.PayPreCheckResponse
import com.netease.ps.sparrow.activity.ActivityLaunchable
import coroutine.launchCoroutine
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import p2p.P2PTradeParams
import p2p.P2PTradeStarter
import p2p.createTradeHandler
import pay.internal.ExternalPayMethod as ExternalPayChannel
import prefs.PayPrefs
import app.market.request.BatchBuyCreatePayOrderRequest
import app.trade.state.PayStateBasicData
import android.app.Dialog
import app.market.request.BatchBuyBillOrderRequest
import app.market.request.SellOrderPreCheckRequest
import app.market.steam.SteamMarketHelper
import notification.NotificationCenter
import com.netease.buff.R
import tracking.EntryTracker
import app.tracking.SellTracker
import app.userinfo.config.AppConfig
import app.userinfo.config.UserInfoConfigStore
import utils.asBuffActivity
import app.util.launchUICoroutine
import util.runCoroutine
import app.util.runCoroutineAwait
import util.showToast
import app.widget.PayTimer
import com.netease.buff.market.model.PayMethodInfo
import com.netease.buff.market.network.response.BillOrderResponse
import kotlinx.coroutines.Job
import pay.internal.ExternalPayHelper
import pay.internal.ExternalPayMethod
import pay.internal.PayPageContract
import prompt.PromptDialogs

/**
 * 批量购买的支付场景。
 *
 * 关键特征：
 * - 外部支付、P2P 交易、单订单转换和批量创建订单。
 */
internal object PayOnBatchPurchase {

    /**
     * Formats one item as a bullet line, so "abc" becomes "* abc".
     */
    private val bulletLine: (String) -> CharSequence = { "* $it" }

    /**
     * Verifies the pay password if one was entered, then creates one pay order per sell order with
     * bounded concurrency while a non-cancelable preview dialog shows the count. It records
     * whether every order succeeded and returns the step chosen by showCreateOrdersResult, which
     * is the coroutineScope's result, so it only returns after all child coroutines have ended.
     */
    suspend fun createPayOrdersAfterPaymentSuccess(state: BatchBuyState): PayStep = coroutineScope {
        val sellOrders = state.sellOrders
        val password = state.basic.password
        // A null or empty password skips verification, and the workers then get a null token.
        val verifyToken: String? = if (password.isNullOrEmpty()) {
            null
        } else {
            val page = state.basic.pageData!!
            page.loading.showLoading()
            val result = withIO { verifyPayPassword(sellOrders, password) }
            when (result) {
                is MessageResult -> {
                    // Stores the error message for later display and stops before any dialog or
                    // worker is created, so a rejected password creates no orders.
                    state.basic.setPendingError { result }
                    page.loading.onLoadingFailure()
                    return@coroutineScope PayStep.CREATE_PAY_ORDER_FAILED
                }
                is OkResult -> {
                    page.loading.onLoadingSuccess()
                    result.data.data.token
                }
            }
        }

        // pageData and payMethod are read again with !! here, so reaching this point with either
        // unset throws instead of opening the dialog.
        val page = state.basic.pageData!!
        val payMethod = state.basic.payMethod!!
        val context = page.host.context
        val binding = PayPreviewBinding.inflate(LayoutInflater.from(context))
        val useBalance = state.basic.useBalance
        val channelValue = state.basic.channelValue
        val payChannel = state.basic.payChannel!!
        // Non-cancelable so the user cannot dismiss the dialog by back press while orders are
        // still being created; it is dismissed explicitly once all workers are done.
        val dialog = DialogBuilderHelper.builder(context)
            .setContentView(binding.root)
            .setCancelable(false)
            .show()
        var showing = true
        dialog.setOnDismissListener { showing = false }
        binding.orderCount.text = sellOrders.size.toString()

        // Maps each failed sell order to its message in the order failures arrive; a second
        // failure for the same order replaces the message but keeps its first position.
        val failedOrders = LinkedHashMap<SellOrder, String>()
        // Number of orders created in parallel, kept between 0 and 8
        val concurrency = PersistentConfig.config.batchPurchase.concurrency.clamp(0, 8)
        // The buffer holds as many orders as there are workers, so the sending loop can run ahead
        // of the workers by that many orders before it suspends.
        val orderChannel = Channel<SellOrder?>(concurrency)
        // Carries (order, message) pairs for failed orders only, with a small buffer; a null
        // element ends the collector loop.
        val resultChannel = Channel<Pair<SellOrder, String>?>(3)
        val messages = ArrayList<String>()
        var lastMessage: String? = null
        var allSucceeded = true

        // Starts one worker per concurrency slot in this coroutineScope, and each one gets the
        // same channels, token and payment settings.
        val workers = (1..concurrency).map {
            startCreateOrderWorker(
                this, orderChannel, resultChannel, payMethod, verifyToken, useBalance,
                state.gameId, state.referrer, channelValue, payChannel
            )
        }

        // The only reader of resultChannel and the only writer of failedOrders, messages,
        // lastMessage and allSucceeded during the run, so those need no locking.
        val collector = launchSafely {
            while (true) {
                val (order, message) = resultChannel.receive() ?: break
                allSucceeded = false
                failedOrders[order] = message
                // Keeps distinct messages in first-seen order, one step behind lastMessage:
                // failures A, B, A add A on the second failure and B on the third, and the final
                // step below finds A present, giving [A, B].
                lastMessage?.let { if (!messages.contains(it)) messages.add(it) }
                lastMessage = message
            }
        }

        for (order in sellOrders) {
            orderChannel.send(order)
        }
        // A null element tells the workers that no more orders follow
        orderChannel.send(null)
        // Waiting for every worker before sending the null end marker means all of their failures
        // are already queued ahead of it, so the collector sees none of them late.
        for (worker in workers) {
            worker.join()
        }
        resultChannel.send(null)
        collector.join()

        showing = false
        dialog.dismiss()
        // Adds the most recent message, which the collector loop holds back until the next failure
        // arrives.
        lastMessage?.let {
            if (!messages.contains(it)) {
                messages.add(it)
            }
        }
        // Stays true only when the collector saw no failure at all, including when sellOrders is
        // empty.
        state.allSucceeded = allSucceeded
        // Runs after all orders are processed, whatever their outcome, so the balance is refreshed
        // once per batch.
        BalanceNotifier.notifyChanged()
        showCreateOrdersResult(state, messages, failedOrders, sellOrders.size, page.host)
    }

    /**
     * Shows the rationality confirmation, and on cancel marks loading as failed and switches the
     * flow to FAILED.
     */
    private fun processRationalityConfirmation(page: PayPageData, state: BatchBuyState) {
        showRationalityConfirmation(
            page,
            state,
            onCancel = {
                page.scope.launchSafely {
                    state.loading.onLoadingFailure()
                    PayImpl.switchTo(PayStep.FAILED, state)
                }
            }
        )
    }

    /**
     * Confirming moves the flow to SHOW_PAY_CONFIRMATION with loading marked successful, while
     * both cancel and dismiss mark loading failed and switch to FAILED.
     */
    private fun processPayConfirmation(page: PayPageData, state: BatchBuyState) {
        showPayConfirmation(
            page,
            state,
            onCancel = {
                page.scope.launchSafely {
                    state.loading.onLoadingFailure()
                    PayImpl.switchTo(PayStep.FAILED, state)
                }
            },
            onConfirm = {
                page.scope.launchSafely {
                    state.loading.onLoadingSuccess()
                    PayImpl.switchTo(PayStep.SHOW_PAY_CONFIRMATION, state)
                }
            },
            onDismiss = {
                page.scope.launchSafely {
                    state.loading.onLoadingFailure()
                    PayImpl.switchTo(PayStep.FAILED, state)
                }
            }
        )
    }

    /**
     * 创建支付订单：单个订单按单件购买处理，多个订单按支付方式走外部支付或后续步骤。
     */
    suspend fun transduceCreatePayOrders(batchBuyState: BatchBuyState): PayStep? {
        return TransduceCreatePayOrders(batchBuyState).run()
    }

    /**
     * 外部支付结果未确定时，以 CREATE_PAY_ORDER_UNDETERMINED 继续支付流程。
     */
    class ExternalPayLaunch(
        private val payStateBasicData: PayStateBasicData,
        private val batchBuyState: BatchBuyState
    ) : () -> Unit {
        override fun invoke() {
            // Resumes the flow with CREATE_PAY_ORDER_UNDETERMINED in the coroutine scope of the
            // captured payment data.
            payStateBasicData.scope().launchCoroutine(block = CreateUndeterminedJob(batchBuyState))
        }
    }

    /**
     * 合理性确认通过后继续处理预检结果。
     */
    class RationalityConfirmJob(
        private val rationalityConfirmationFailedData: PayPreCheckResponse.Data,
        private val payStateBasicData: PayStateBasicData,
        private val batchBuyState: BatchBuyState
    ) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            // Passes the pre-check data captured at construction to handleConfirmation, together
            // with both states.
            PayOnBatchPurchase.handleConfirmation(rationalityConfirmationFailedData, payStateBasicData, batchBuyState)
        }
    }

    /**
     * 用户确认 Steam ID 后重新创建支付预览。
     */
    class CreatePayPreviewJob(
        private val batchBuyState: BatchBuyState,
        private val steamId: String
    ) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            // Rebuilds the payment preview with the Steam ID given to the callback.
            PayOnBatchPurchase.transduceCreatePayPreview(batchBuyState, steamId)
        }
    }

    /**
     * 合理性确认回调：按需记住用户选择，然后继续处理。
     */
    class RationalityConfirm(
        private val body: Ref.BooleanRef,
        private val payStateBasicData: PayStateBasicData,
        private val d: PayPreCheckResponse.Data,
        private val batchBuyState: BatchBuyState
    ) : () -> Unit {
        override fun invoke() {
            // The ref is read when the callback runs, not when it is built, so a value set on it
            // after construction decides whether the skip preference is saved.
            if (body.element) {
                PayPrefs.setSkipRationalityConfirmation(true)
            }
            payStateBasicData.scope().launchCoroutine(block = RationalityConfirmJob(d, payStateBasicData, batchBuyState))
        }
    }

    /**
     * 外部支付完成后，计算下一支付步骤并继续支付流程。
     */
    class PaidInfoJob(private val batchBuyState: BatchBuyState) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            // A null next step ends this job without continuing the flow.
            val payStep = PayOnBatchPurchase.nextPayStep(batchBuyState) ?: return
            PayImpl.continuePayFlow(payStep, batchBuyState)
        }
    }

    /**
     * 请求批量购买的支付订单。
     */
    class BatchCreateResult(private val batchBuyState: BatchBuyState, private val d: String) {
        suspend fun run(): ValidatedResult<BatchBuyCreatePayOrderResponse> {
            // The goods id comes from the first sell order only and the count from the list size;
            // first() throws NoSuchElementException if the list is empty, and d is passed on as
            // given.
            val request: ApiRequest<BatchBuyCreatePayOrderResponse> = BatchBuyCreatePayOrderRequest(
                batchBuyState.basicData().game(),
                batchBuyState.batchId(),
                batchBuyState.sellOrders().first().goodsId(),
                batchBuyState.sellOrders().size,
                d,
                batchBuyState.basicData().totalPrice(),
                batchBuyState.basicData().channelValue()
            )
            return request.fetchValidated()
        }
    }

    /**
     * 为已创建的账单订单启动 P2P 交易。
     */
    class StartP2PTrade(
        private val batchBuyState: BatchBuyState,
        private val payStateBasicData: PayStateBasicData,
        private val data: Map<String, BillOrder>
    ) : suspend (ActivityLaunchable) -> Unit {
        override suspend fun invoke(activityLaunchable: ActivityLaunchable) {
            // Requires the trade context to have an owner, and the same owner is used for both the
            // trade handler and the observer.
            val targetActivity = payStateBasicData.tradeContext().owner()!!
            P2PTradeStarter.start(
                payStateBasicData.tradeContext(),
                P2PTradeParams(
                    tradeOrigin = batchBuyState.tradeOrigin(),
                    game = payStateBasicData.game(),
                    billOrderIds = data.map { it.value.id() },
                    sellOrderIds = emptyList(),
                    tradeHandler = createTradeHandler(batchBuyState.tradeMode(), targetActivity),
                    tradeObserver = P2PTradeListener(batchBuyState).observe(targetActivity),
                    remarkBlank = batchBuyState.remark().isNullOrBlank(),
                    sourcePage = batchBuyState.basicData().sourcePage()!!
                ).apply {
                    setBatchTrade(true)
                    // 存在任一非外部支付方式的订单
                    setHasNonExternalPayOrder(data.any { it.value.payMethod() !in PayMethod.externalPayMethodIds })
                }
            )
        }
    }

    /**
     * 以支付结果未确定的状态继续支付流程。
     */
    class CreateUndeterminedJob(private val batchBuyState: BatchBuyState) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            // Used when the outcome of an external payment is not known yet, so the flow continues
            // without a confirmed result.
            PayImpl.continuePayFlow(PayStep.CREATE_PAY_ORDER_UNDETERMINED, batchBuyState)
        }
    }

    /**
     * 外部支付完成回调。
     */
    class PaidInfoCallback(
        private val payStateBasicData: PayStateBasicData,
        private val batchBuyState: BatchBuyState
    ) : (PaidInfo) -> Unit {
        override fun invoke(paidInfo: PaidInfo) {
            // The PaidInfo content is not read; any payment completion only triggers recomputing
            // the next step.
            payStateBasicData.scope().launchCoroutine(block = PaidInfoJob(batchBuyState))
        }
    }

    /**
     * 创建支付订单的具体步骤。
     */
    class TransduceCreatePayOrders(private val batchBuyState: BatchBuyState) {
        suspend fun run(): PayStep? {
            val sellOrders = batchBuyState.sellOrders()
            // Every count other than one, including zero, takes the batch path.
            if (sellOrders.size != 1) {
                val p = batchBuyState.basicData().payMethod()
                if (p in PayMethod.externalPayMethodIds) {
                    val channel = when (p) {
                        // Both the app and web variants of a provider map to the same external
                        // channel.
                        PayMethod.WECHAT_APP.value, PayMethod.WECHAT_WEB.value -> ExternalPayChannel.WE_CHAT
                        PayMethod.NETEASE_PAY_APP.value, PayMethod.NETEASE_PAY_WEB.value -> ExternalPayChannel.NETEASE_PAY
                        else -> return PayStep.CREATE_PAY_ORDER_FAILED
                    }
                    return PayOnBatchPurchase.transduceCreatePayOrderExternalOnBatchPay(batchBuyState, p!!, channel)
                }
                // A pay method outside the external ids skips external pay and goes straight to
                // the next step.
                return PayOnBatchPurchase.nextPayStep(batchBuyState)
            }
            val sellOrder = sellOrders.first()
            // A single order reuses single-purchase creation with the batch's payment settings;
            // payType and sourcePage are required non-null.
            val billOrderItem = PayOnSinglePurchase.createPayOrder(
                batchBuyState.basicData().payMethod()!!,
                sellOrder.id(),
                null,
                batchBuyState.basicData().payType()!!,
                batchBuyState.basicData().game(),
                batchBuyState.basicData().totalPrice(),
                null,
                batchBuyState.isRetry(),
                batchBuyState.basicData().extraInfo(),
                batchBuyState.basicData().payOption(),
                batchBuyState.basicData().allowPartial(),
                batchBuyState.basicData().channelValue(),
                sourcePage = batchBuyState.basicData().sourcePage()!!
            )
            val billOrder = billOrderItem.billOrder()
            // The bill order map is only replaced when a bill order came back, while the pay order
            // id and pay params below are always overwritten, even if null.
            if (billOrder != null) {
                batchBuyState.setBillOrders(mapOf(sellOrder.id() to billOrder))
            }
            batchBuyState.basicData().setPayOrderId(billOrderItem.payOrderId())
            batchBuyState.basicData().setPayParams(billOrderItem.payParams())
            return billOrderItem.payStep()
        }
    }

    /**
     * Steam ID 确认回调：以确认后的 Steam ID 重新创建支付预览。
     */
    class SteamIdCallback(private val batchBuyState: BatchBuyState) : (String) -> Unit {
        override fun invoke(steamId: String) {
            // Launches the preview rebuild in the basic data's scope, so it runs after the Steam
            // ID dialog callback has returned.
            batchBuyState.basicData().scope().launchCoroutine(block = CreatePayPreviewJob(batchBuyState, steamId))
        }
    }

    /**
     * 在支付数据的作用域中启动后续协程。
     */
    class PayLaunch(
        private val payStateBasicData: PayStateBasicData,
        private val batchBuyState: BatchBuyState
    ) : () -> Unit {

        override fun invoke() {
            payStateBasicData.scope().launchCoroutine(block = RationalityConfirmationFailureContinuation(batchBuyState))
        }
    }

    /**
     * P2P 交易回调：交易结束时通知支付流程。
     */
    class P2PTradeListener(private val payImpl: BatchBuyState) : P2PTradeCallback {
        override fun onStart() {
        }

        /**
         * Only the end of the trade is passed on to the pay flow listener; every other callback in
         * this listener does nothing.
         */
        override fun onFinish() {
            payImpl.payFlowListener().onTradeFinished()
        }

        override fun onOrderCreated(sellOrderId: String, billOrderId: String) {
        }

        override fun onCancel() {
        }

        override fun onOfferSent(id: String) {
        }

        override fun onOfferFailed(id: String) {
        }
    }

}
