/*
 * Runs the payment flow for a bargain offer on a sell order, turning each stage into a PayStep.
 * The preview stage gets a Steam id, runs a pre-check request and shows its prompt, whose answer
 * moves the flow on through continueFlow. Order creation sends the bargain request and maps the
 * result to the next step. The finish stage refreshes the wallet and shows a closing dialog. Every
 * stage shares one BargainState, and basicData.orderTitle set in the preview is read with !!
 * during order creation, so the preview must run first.
 */
package pay.scene

import app.endpoints.OkResult
import app.market.request.BargainCreationRequest
import app.market.request.PayPreCheckRequest3
import app.market.steam.SteamIdRequester
import resources.ResourceIds2
import app.trade.state.BargainState
import app.trade.state.PayStep
import util.CoroutineLauncher
import prompt.dialog.PromptDialog
import cache.LazyCache
import util.showToast
import com.netease.buff.core.network.MessageResult
import com.netease.buff.market.model.PayMethodType
import com.netease.buff.market.network.response.PayPreCheckResponse
import com.netease.buff.userCenter.network.response.WalletSummaryResponse
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import pay.internal.PayImpl
import ui.dialog.DialogBuilderHelper

object PayOnBargains {

    /**
     * Stores steamId in orderTitle for the later order request; a null id here makes order
     * creation throw at its !!. On failure the button re-enables after a delay, the message is
     * toasted, the lowest bargain price goes to the contract and the flow moves to FAILED. On
     * success the pre-check data is kept and the prompt is shown: confirm leads to
     * SHOW_PAY_CONFIRMATION, while cancel and entry both lead to CANCELED.
     */
    suspend fun bargainPreviewAction(stateData: BargainState, steamId: String?) {
        val basicData = stateData.basicData
        basicData.orderTitle = steamId
        bargainPreview(
            stateData,
            steamId,
            onFailed = { preCheckResult, lowestBargainPrice ->
                stateData.button.delayEnable()
                showToast(
                    stateData.basicData.context,
                    preCheckResult.message
                )
                stateData.contract.onLowestPriceUpdated(lowestBargainPrice)
                CoroutineLauncher.launch(basicData.scope) {
                    // The callbacks are not suspending, so each flow step is launched as a
                    // coroutine in basicData.scope.
                    stateData.continueFlow(PayStep.FAILED)
                }
            },
            onSuccess = { result ->
                stateData.button.stopLoading()
                basicData.preCheckData = result
                PromptDialog.show(
                    config = result.promptTextConfig,
                    context = basicData.context,
                    onCancel = {
                        CoroutineLauncher.launch(basicData.scope) {
                            stateData.continueFlow(PayStep.CANCELED)
                        }
                    },
                    onConfirm = {
                        CoroutineLauncher.launch(basicData.scope) {
                            stateData.continueFlow(PayStep.SHOW_PAY_CONFIRMATION)
                        }
                    },
                    onEntry = {
                        CoroutineLauncher.launch(basicData.scope) {
                            stateData.continueFlow(PayStep.CANCELED)
                        }
                    }
                )
            }
        )
    }

    /**
     * Sends the pre-check through CoroutineLauncher.withIo. A MessageResult goes to onFailed
     * together with the request's lowestBargainPrice, read after seed returns. An OkResult is
     * unwrapped twice before it reaches onSuccess. A result of any other type calls neither
     * callback.
     */
    suspend fun bargainPreview(
        stateData: BargainState,
        steamId: String?,
        onFailed: (MessageResult<PayPreCheckResponse>, String?) -> Any,
        onSuccess: (PayPreCheckResponse.Data) -> Any
    ) {
        val request = PayPreCheckRequest3(stateData.sellOrderId, stateData.basicData.price, steamId)
        when (val result = CoroutineLauncher.withIo { request.seed() }) {
            is MessageResult -> onFailed(result, request.lowestBargainPrice)
            is OkResult -> onSuccess(result.data.data)
        }
    }

    /**
     * Needs stateListener and paymentId to be non-null, or the !! throws before any request is
     * made. Loading starts on the pay page button, and the returned step tells the caller where
     * the flow goes next.
     */
    suspend fun transduceCreatePayOrders(stateData: BargainState): PayStep {
        val basicData = stateData.basicData
        val payPage = basicData.stateListener!!
        payPage.payButton.startLoading()
        val sellOrderId = stateData.sellOrderId
        val paymentId = basicData.paymentId!!
        // An error does not show a message at once. It installs a paymentLauncher that toasts a
        // non-blank message and then invokes the launcher callback, so the message appears when
        // that launcher runs.
        fun undetermined(message: String?): PayStep {
            basicData.paymentLauncher = { context, _, launcherCallback ->
                if (message?.isNotBlank() == true) {
                    showToast(
                        context,
                        message
                    )
                }
                launcherCallback.invoke()
            }
            stateData.button.delayEnable()
            return PayStep.CREATE_PAY_ORDER_UNDETERMINED
        }

        when (val result = CoroutineLauncher.withIo {
            BargainCreationRequest(
                sellOrderId = sellOrderId,
                price = basicData.price,
                payMethodId = paymentId,
                buyerMessage = stateData.messageId,
                payPassword = stateData.basicData.currencyCode,
                foldContainsNonEpay = stateData.basicData.splitPayEnabled,
                payChannelValue = basicData.selectedChannel,
                steamId = basicData.orderTitle!!
            ).seed()
        }) {
            is MessageResult -> {
                // A non-null step from retryWrongPassword ends the method with that step. A null
                // means the error was not handled there, so the response code is checked next.
                payPage.retryWrongPassword(result)?.let { return it }
                when (result.responseCode) {
                    "Zft Need Account Force" -> {
                        // A response without confirmEntry cannot be prompted, so it falls back to
                        // the plain undetermined path carrying the server message.
                        val promptConfig = result.response?.confirmEntry ?: return undetermined(result.message)
                        // Suspends until the prompt resolves: cancel resumes false, recharge
                        // resumes true. The simple button resumes false as well.
                        val complete = suspendCoroutine { cont ->
                            // A prompt not shown may already have answered through a callback:
                            // the coroutine resumes only once.
                            var resumed = false
                            // Resuming a Continuation twice throws IllegalStateException. The flag
                            // stops a late dialog callback from doing so after an earlier resume.
                            val resumeOnce = { value: Boolean -> if (!resumed) { resumed = true; cont.resume(value) } }
                            val shown = PromptDialog.show(
                                payPage.payButton.context!!,
                                promptConfig,
                                onCancel = {
                                    resumeOnce(false)
                                },
                                onConfirm = {
                                    resumeOnce(false)
                                },
                                onEntry = {
                                    resumeOnce(true)
                                }
                            )
                            if (!shown) {
                                // 对话框未显示时直接恢复，避免一直挂起
                                resumeOnce(false)
                            }
                        }
                        // The recharge choice (true) passes a null message, so the installed
                        // launcher shows no toast. Any other outcome shows the server message.
                        return if (complete) {
                            undetermined(null)
                        } else {
                            undetermined(result.message)
                        }
                    }
                    else -> return undetermined(result.message)
                }
            }
            is OkResult -> {
                val data = result.data.data

                // Split payment takes priority over the payment method. The order data is kept in
                // priceInfo, the split contract gets the order id and price, and SPLIT is returned
                // even for external methods.
                if (basicData.splitPayInfo != null) {
                    basicData.priceInfo = data
                    basicData.splitPayInfo?.contract?.onPayOrderCreated(data.id, data.price)
                    return PayStep.CREATE_PAY_ORDER_SPLIT
                }

                // For a paymentId listed in externalPayMethodIds, the order data is kept for the
                // external payment and EXTERNAL is returned. Any other method is treated as
                // already PAID.
                return if (paymentId in PayMethodType.externalPayMethodIds) {
                    basicData.priceInfo = data
                    PayStep.CREATE_PAY_ORDER_EXTERNAL
                } else {
                    PayStep.PAID
                }
            }
        }
    }

    /**
     * Returns null, meaning no step is decided now. The flow resumes from the Steam id callbacks:
     * a received id runs bargainPreviewAction, and closing continues with CANCELED through
     * PayImpl.
     */
    suspend fun transduceCreatePayPreview(stateData: BargainState): PayStep? {
        stateData.button.startLoading()
        SteamIdRequester.requestSteamId(
            stateData.basicData.context,
            steamIdCallback = {
                CoroutineLauncher.launch(stateData.basicData.scope) {
                    bargainPreviewAction(stateData, it)
                }
            },
            onCloseClick = {
                CoroutineLauncher.launch(stateData.basicData.scope) {
                    PayImpl.continuePayFlow(PayStep.CANCELED, stateData)
                }
            }
        )
        return null
    }

    /**
     * Stops loading, refreshes the wallet summary and removes the cache entry keyed by the sell
     * order id. It then shows a dialog that cannot be cancelled, whose only button reports success
     * to the contract. FINAL is returned right away, without waiting for that button.
     */
    suspend fun transduceFinish(stateData: BargainState): PayStep {
        stateData.button.stopLoading()
        WalletSummaryResponse.refresh(stateData.basicData.scope)
        LazyCache.remove(stateData.sellOrderId)

        DialogBuilderHelper.create(stateData.basicData.context)
            .setTitle(ResourceIds2.bargainFinishTitle)
            .setMessage(ResourceIds2.bargainFinishMessage)
            .setPositiveButton(ResourceIds2.bargainFinishConfirm) { _, _ ->
                stateData.contract.onSuccess()
            }.setCancelable(false).show()
        return PayStep.FINAL
    }
}
