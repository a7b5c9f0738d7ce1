/*
 * Runs the batch-purchase pay flow. A Steam id is requested first, then a pre-check on the chosen
 * sell orders, then one or two prompt dialogs before the pay confirmation step. After that,
 * payment either creates one external WeChat or NetEase Pay order for the whole batch, or creates
 * one bill order per sell order through a pair of channels. Results are turned into a summary
 * message and later a final PayStep. Each stage hands control back through PayImpl.continuePayFlow
 * or by returning a PayStep, and the stages share BatchBuyState and its basicData.
 */
package pay.scene

import app.endpoints.OkResult
import app.trade.state.BatchBuyState
import app.trade.state.PayStep
import com.netease.buff.core.network.MessageResult
import com.netease.buff.market.model.SellOrder
import kotlinx.coroutines.channels.Channel
import pay.internal.PayImpl
import ui.dialog.DialogBuilderHelper
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.market.model.BillOrder
import com.netease.buff.market.network.response.PayPreCheckResponse
import coroutine.launchCoroutine
import kotlinx.coroutines.CoroutineScope
import app.market.request.BatchBuyCreatePayOrderRequest
import app.trade.state.PayStateBasicData
import android.app.Dialog
import app.market.request.BatchBuyBillOrderRequest
import app.market.request.SellOrderPreCheckRequest
import app.market.steam.SteamIdRequester
import notification.NotificationCenter
import com.netease.buff.R
import tracking.EntryTracker
import refresh.RefreshManager
import appconfig.AppConfig
import app.userinfo.config.UserInfoConfigStore
import utils.asBuffActivity
import app.util.launchUICoroutine
import util.runCoroutine
import app.util.runCoroutineAwait
import util.showToast
import com.netease.buff.market.model.PayMethodType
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
     * Sends the pre-check request for every selected sell order's id along with the preview
     * filters, passing an empty string when steamId is null. It then calls exactly one of the two
     * callbacks: onFailed with the whole MessageResult, or onSuccess with the unwrapped response
     * data.
     */
    suspend fun batchBuyPreview(stateData: BatchBuyState, steamId: String?, onFailed: (MessageResult<PayPreCheckResponse>) -> Unit, onSuccess: (PayPreCheckResponse.Data) -> Unit) {
        val basicData: PayStateBasicData = stateData.basicData
        val result = runCoroutine {
            val request = SellOrderPreCheckRequest(basicData.gameId, stateData.goodsId, (stateData.sellOrders.map { it.id }), stateData.payPreviewFilters, steamId.orEmpty())
            request.seed()
        }
        when (result) {
            is MessageResult -> {
                onFailed(result)
            }
            is OkResult -> {
                onSuccess(result.data.data)
            }
        }
    }

    private suspend fun batchBuyPreviewAction(stateData: BatchBuyState, steamId: String?) {
        val basicData: PayStateBasicData = stateData.basicData
        // orderTitle is used here to hold the Steam id; batchBuyPreviewAsync later reads it back
        // as the steamId argument for every bill order request.
        basicData.orderTitle = steamId
        batchBuyPreview(stateData, steamId, { preCheckResult ->
            showToast(basicData.context, preCheckResult.message)
            // On a failed pre-check the buy button is re-enabled and the flow moves to FAILED, so
            // the user can try again.
            stateData.buyButton.delayEnable()
            basicData.scope.launchUICoroutine {
                PayImpl.continuePayFlow(PayStep.FAILED, stateData)
            }
        }, { preCheckResult ->
            basicData.preCheckData = preCheckResult
            stateData.note = preCheckResult.noteText
            handlePayPreCheck(preCheckResult, basicData, stateData)
        })
    }

    /**
     * Starts a single worker coroutine in scope that reads sell orders until the input channel is
     * closed and empty. It sends one bill-order request per order, in order, and puts exactly one
     * (sellOrderId, result) pair on the output channel for each order it reads.
     */
    private suspend fun launchBatchBuy(scope: CoroutineScope, inputSellOrderChannel: Channel<SellOrder>, outputSellOrderIdToBillOrder: Channel<Pair<String, ValidatedResult<BillOrderResponse>>>, payMethodId: String?, payPassword: String?, hasFoldPayMethodNonEpay: Boolean, batchBuyId: String?, batchId: String?, payChannelValue: PayMethodInfo.ChannelValue?, steamId: String?): Job {
        return scope.launchCoroutine {
            for (sellOrder in inputSellOrderChannel) {
                val result = BatchBuyBillOrderRequest(sellOrder, payMethodId, payPassword, batchBuyId, hasFoldPayMethodNonEpay, batchId, payChannelValue, steamId).seed()
                outputSellOrderIdToBillOrder.send(sellOrder.id to result)
            }
        }
    }

    private suspend fun batchBuyPreviewAsync(stateData: BatchBuyState): PayStep {
        return runCoroutineAwait {
            val basicData = stateData.basicData
            val sellOrders = stateData.sellOrders
            // Both channels are unbounded, so queuing every order and sending every result never
            // suspends on capacity.
            val input = Channel<SellOrder>(Channel.UNLIMITED)
            val output = Channel<Pair<String, ValidatedResult<BillOrderResponse>>>(Channel.UNLIMITED)
            sellOrders.forEach { input.send(it) }
            // Closing the input lets the worker's for-loop end after the last order instead of
            // waiting forever.
            input.close()
            launchBatchBuy(this, input, output, basicData.paymentId, basicData.currencyCode, basicData.splitPayEnabled, stateData.batchBuyId, stateData.batchId, basicData.selectedChannel, basicData.orderTitle)
            val errorMessages = mutableListOf<String>()
            val succeededSellOrderIdToBillOrder = mutableMapOf<String, BillOrder>()
            // Receives exactly one result per queued order, because the worker emits one pair per
            // input. For example, 4 orders give 4 receives, each filed as an error message or as a
            // bill order.
            for (index in sellOrders.indices) {
                val (sellOrderId, result) = output.receive()
                when (result) {
                    is MessageResult -> {
                        errorMessages.add(result.message)
                    }
                    is OkResult -> {
                        succeededSellOrderIdToBillOrder[sellOrderId] = result.data.data
                    }
                }
            }
            // stateListener must be non-null here, because the `!!` throws otherwise.
            transduceBatchBuyResult(stateData, errorMessages, succeededSellOrderIdToBillOrder, sellOrders.size, basicData.stateListener!!.contract)
        }
    }

    /**
     * Closes the pay page, resets the contract and marks the selling list dirty, plus the backpack
     * outside P2P mode. It then stores the successful bill orders and builds the summary text that
     * transduceConfirmation shows. It always returns PAID, even when every order failed.
     */
    private fun transduceBatchBuyResult(stateData: BatchBuyState, errorMessages: List<String>, succeededSellOrderIdToBillOrder: Map<String, BillOrder>, total: Int, payPageContract: PayPageContract): PayStep {
        NotificationCenter.refresh()
        // Counts distinct sell order ids, because the map keeps only one entry per id.
        val succeeded = succeededSellOrderIdToBillOrder.size
        // Each error becomes an indented bullet line; for example, errors "A" and "B" give "  •
        // A\n  • B".
        val errorOrdersMsg = errorMessages.joinToString(separator = "\n", transform = { "  • $it" })
        val context = stateData.basicData.context
        payPageContract.finish()
        stateData.contract.reset()
        RefreshManager.markDirty(RefreshManager.Page.MARKET_GOODS_SELLING)
        if (!stateData.isP2pMode) {
            RefreshManager.markDirty(RefreshManager.Page.BACKPACK)
        }
        stateData.billOrders = succeededSellOrderIdToBillOrder
        // Summary text: all failed, partially succeeded, or all succeeded
        stateData.errorMessage = if (errorMessages.isNotEmpty() && succeeded != total) {
            if (succeeded == 0) {
                context.getString(R.string.batch_buy_failed, errorOrdersMsg)
            } else {
                context.getString(if (stateData.isP2pMode) {
                    if (UserInfoConfigStore.isBillOrderConfirmedForGame(stateData.goods.game)) {
                        R.string.batch_buy_partial_success_p2p_confirmed
                    } else {
                        R.string.batch_buy_partial_success_p2p
                    }
                } else R.string.batch_buy_partial_success, succeeded, errorOrdersMsg)
            }
        } else {
            context.getString(if (stateData.isP2pMode) {
                if (UserInfoConfigStore.isBillOrderConfirmedForGame(stateData.goods.game)) {
                    R.string.batch_buy_success_p2p_confirmed
                } else {
                    R.string.batch_buy_success_p2p
                }
            } else R.string.batch_buy_success, succeeded)
        }
        return PayStep.PAID
    }

    /**
     * Cancel and dismiss both end in FAILED; only confirm moves on.
     */
    private fun confirmPayPreCheck(data: PayPreCheckResponse.Data, meta: PayStateBasicData, stateData: BatchBuyState) {
        PromptDialogs.show(message = data.message, context = meta.context, cancelCallback = {
            meta.scope.launchUICoroutine {
                PayImpl.continuePayFlow(PayStep.FAILED, stateData)
            }
        }, confirmCallback = {
            meta.scope.launchUICoroutine {
                // The pay page comes next: its pay button creates the orders (CREATE_PAY_ORDER,
                // transduceBatchBuy) with the method and password picked there.
                PayImpl.continuePayFlow(PayStep.SHOW_PAY_CONFIRMATION, stateData)
            }
        }, dismissCallback = {
            meta.scope.launchUICoroutine {
                PayImpl.continuePayFlow(PayStep.FAILED, stateData)
            }
        })
    }

    /**
     * When the new pay flow is enabled, the warning dialog is skipped and the confirmation prompt
     * is shown directly. Otherwise the warning dialog comes first, and confirming it opens the
     * confirmation prompt.
     */
    private fun handlePayPreCheck(data: PayPreCheckResponse.Data, meta: PayStateBasicData, stateData: BatchBuyState) {
        if (AppConfig.isNewPayFlowEnabled()) {
            confirmPayPreCheck(data, meta, stateData)
            return
        }
        EntryTracker.track()
        // The dialog is declared before it is assigned so the confirm callback can dismiss this
        // warning before it opens the next prompt.
        var dialog: Dialog? = null
        dialog = PromptDialogs.show(message = data.warningMessage, context = meta.context, cancelCallback = {
            meta.scope.launchUICoroutine {
                PayImpl.continuePayFlow(PayStep.FAILED, stateData)
            }
        }, cancelOnTouchOutside = true, confirmCallback = {
            dialog?.dismiss()
            confirmPayPreCheck(data, meta, stateData)
        })
    }

    suspend fun flushBillOrders(stateData: BatchBuyState) {
        val basicData: PayStateBasicData = stateData.basicData
        // billOrders must already be set, which transduceBatchBuyResult does, because the `!!`
        // throws otherwise. The contract's onSuccess runs only when at least one bill order
        // exists.
        val billOrders: Map<String, BillOrder> = stateData.billOrders!!
        if (billOrders.isNotEmpty()) stateData.contract.onSuccess()
    }

    /**
     * Creates a single external pay order for the whole batch. On failure it shows a toast,
     * re-enables the button and returns CREATE_PAY_ORDER_FAILED. On success it stores the hint and
     * price info and hands payment to ExternalPayHelper, whose callbacks later continue with
     * FAILED or PAID; the method itself then returns null.
     */
    private suspend fun transduceCreatePayOrderExternalOnBatchPay(stateData: BatchBuyState, payMethod: String?, externalPayMethod: ExternalPayMethod): PayStep? {
        val result = runCoroutine {
            // The request carries the highest sell-order price, parsed as a Double with
            // unparseable prices counted as 0.0, plus the order count. For example, prices "1.5",
            // "abc" and "3" send "3", and an empty list sends "0".
            BatchBuyCreatePayOrderRequest(stateData.basicData.gameId, stateData.goodsId,
                stateData.sellOrders.maxByOrNull { it.price.toDoubleOrNull() ?: 0.0 }?.price ?: "0", stateData.sellOrders.size,
                payMethod.orEmpty(), stateData.basicData.price, stateData.basicData.selectedChannel).seed()
        }
        when (result) {
            is MessageResult -> {
                showToast(stateData.basicData.context, result.message)
                stateData.buyButton.delayEnable()
                return PayStep.CREATE_PAY_ORDER_FAILED
            }
            is OkResult -> {
                stateData.hint = result.data.data.hint
                stateData.basicData.priceInfo = result.data.data
                val basicData = stateData.basicData
                // Needs a stateListener whose contract context resolves to a Buff activity,
                // because both `!!` throw otherwise.
                val activity = basicData.stateListener!!.contract.context.asBuffActivity()!!
                ExternalPayHelper(externalPayMethod, activity, basicData.scene, {
                    basicData.scope.launchUICoroutine {
                        PayImpl.continuePayFlow(PayStep.FAILED, stateData)
                    }
                }, {
                    basicData.scope.launchUICoroutine {
                        PayImpl.continuePayFlow(PayStep.PAID, stateData)
                    }
                }).payByMethod(basicData.gameId, basicData.priceInfo!!)
            }
        }
        return null
    }

    /**
     * A payment id that maps to no external method falls back to per-order bill-order creation.
     */
    suspend fun transduceBatchBuy(stateData: BatchBuyState): PayStep? {
        return runCoroutineAwait {
            // Batch purchases are paid outside the wallet with WeChat or NetEase Pay only.
            val externalPayMethod = when (stateData.basicData.paymentId) {
                PayMethodType.WECHAT_APP.value, PayMethodType.WECHAT_WEB.value -> ExternalPayMethod.WE_CHAT
                PayMethodType.NETEASE_PAY_APP.value, PayMethodType.NETEASE_PAY_WEB.value -> ExternalPayMethod.NETEASE_PAY
                else -> null
            }
            if (externalPayMethod != null) {
                transduceCreatePayOrderExternalOnBatchPay(stateData, stateData.basicData.paymentId, externalPayMethod)
            } else {
                batchBuyPreviewAsync(stateData)
            }
        }
    }

    /**
     * Returns null at once; the Steam id callback starts the pre-check, and closing the request
     * moves to FAILED.
     */
    suspend fun transduceVerifyPassword(stateData: BatchBuyState): PayStep? {
        SteamIdRequester.requestSteamId(context = stateData.basicData.context, steamIdCallback = { steamId ->
            stateData.basicData.scope.launchUICoroutine {
                batchBuyPreviewAction(stateData, steamId)
            }
        }, onCloseClick = {
            stateData.basicData.scope.launchUICoroutine {
                PayImpl.continuePayFlow(PayStep.FAILED, stateData)
            }
        })
        return null
    }

    /**
     * With a non-blank summary message, a dialog is shown that cannot be cancelled and the method
     * returns null. OK resolves the paid state, and when canBatchBuyNow holds, a Continue button
     * leads to FAILED so the user can buy again. Without a message, the paid state is resolved at
     * once.
     */
    suspend fun transduceConfirmation(stateData: BatchBuyState): PayStep? {
        val errorMessage = stateData.errorMessage
        return if (errorMessage != null && !errorMessage.isBlank()) {
            val builder = DialogBuilderHelper.create(stateData.basicData.context).setMessage(errorMessage).setPositiveButton(R.string.ok, { _, _ ->
                stateData.basicData.scope.launchUICoroutine {
                    PayImpl.continuePayFlow(transducePaidStateAfterConfirmation(stateData), stateData)
                }
            })
            (if (stateData.canBatchBuyNow()) {
                builder.setNegativeButton(R.string.batch_buy_continue, { _, _ ->
                    stateData.basicData.scope.launchUICoroutine {
                        PayImpl.continuePayFlow(PayStep.FAILED, stateData)
                    }
                })
            } else builder).cancelable(false).show()
            null
        } else {
            transducePaidStateAfterConfirmation(stateData)
        }
    }

    private suspend fun transducePaidStateAfterConfirmation(stateData: BatchBuyState): PayStep {
        val billOrders = stateData.billOrders
        // No successful bill orders, whether null or empty, ends in CREATE_PAY_ORDER_FAILED only
        // when batchAllowed is exactly true; false or null give CREATE_PAY_ORDER_UNDETERMINED.
        if (billOrders == null || billOrders.isEmpty()) {
            return if (stateData.batchAllowed == true) {
                PayStep.CREATE_PAY_ORDER_FAILED
            } else {
                PayStep.CREATE_PAY_ORDER_UNDETERMINED
            }
        }
        // In P2P mode the bill orders go through flushBillOrders, which calls the same onSuccess
        // since the map is known to be non-empty here.
        if (stateData.isP2pMode) {
            flushBillOrders(stateData)
        } else {
            stateData.contract.onSuccess()
        }
        return PayStep.FINAL
    }
}
