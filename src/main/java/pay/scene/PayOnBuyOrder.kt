/*
 * Drives the buy-order stage of a pay flow: the pre-check, order creation and the final state,
 * each returning or posting a PayStep. transduceCreatePayPreview requests a Steam ID, then
 * buyOrderPreviewAction runs the pre-check through buyOrderPreview and moves the flow on according
 * to the prompt the user answers. transduceCreatePayOrders sends the create request and handles a
 * duplicate order by stopping, cancelling and recreating it; other failures become
 * CREATE_PAY_ORDER_UNDETERMINED with a paymentLauncher installed on the shared basicData. State
 * passes through BuyOrderState.basicData: the preview stores the Steam ID as orderTitle, creation
 * reads it with !! and stores priceInfo, and transduceFinalState reads priceInfo back as a
 * BuyOrder.
 */
package pay.scene

import com.netease.buff.core.network.MessageResult
import com.netease.buff.market.model.BuyOrder
import com.netease.buff.market.model.PayMethodType
import com.netease.buff.market.network.response.PayPreCheckResponse
import com.netease.buff.userCenter.network.response.WalletSummaryResponse
import ui.dialog.DialogBuilderHelper
import app.endpoints.OkResult
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.delay
import pay.internal.PayImpl
import prompt.dialog.PromptDialog
import app.market.request.BuyOrderCancelRequest
import app.market.request.BuyOrderEarlyStopRequest
import app.market.request.BuyOrderPayPreCheckRequest
import app.market.request.BuyOrderRequest
import com.netease.buff.R
import app.trade.state.BuyOrderState
import app.trade.state.PayStateBasicData
import app.trade.state.PayStep
import statistics.PayStatistics
import app.market.steam.SteamIdRequester
import ui.dialog.HighlightTextFormatter.highlight
import extensions.formatPrice
import extensions.formatString
import extensions.launchOnUI
import extensions.shake
import utils.toast
import utils.toastNotice
import utils.toastSuccess
import extensions.withIOContext
import utils.withMainContext

object PayOnBuyOrder {
    /**
     * Runs the pre-check request and routes its result to exactly one of onFailed or onSuccess,
     * after resetting the button and calling afterRequest.
     */
    suspend fun buyOrderPreview(
        stateData: BuyOrderState,
        steamId: String,
        afterRequest: () -> Unit = {},
        onFailed: (MessageResult<PayPreCheckResponse>) -> Unit,
        onSuccess: (PayPreCheckResponse.Data) -> Unit
    ) {
        // The request runs on the IO context, and its result is either a MessageResult (failure)
        // or an OkResult whose nested data is handed to onSuccess.
        val preCheckResult = withIOContext {
            BuyOrderPayPreCheckRequest(
                stateData.basicData.gameId,
                stateData.goodsId,
                stateData.priceEach.formatPrice(),
                stateData.count,
                stateData.styles,
                stateData.source,
                stateData.oldBuyOrderId,
                steamId
            ).seed()
        }
        // The button is reset before either callback runs, so the callbacks start from a reset
        // button and may set their own state.
        stateData.button.reset()
        afterRequest()
        when (preCheckResult) {
            is MessageResult -> onFailed(preCheckResult)
            is OkResult -> onSuccess(preCheckResult.data.data)
        }
    }

    /**
     * Runs the buy order pre-check for the given Steam ID and shows the returned prompt.
     * A "cooling down" response with a message opens the cooling-down dialog instead.
     */
    private suspend fun buyOrderPreviewAction(stateData: BuyOrderState, steamId: String) {
        val meta = stateData.basicData
        // The Steam ID is stored as orderTitle here, and transduceCreatePayOrders later reads it
        // with !!, so this preview must run before creation.
        meta.orderTitle = steamId
        stateData.button.loading()
        buyOrderPreview(stateData, steamId, {
            stateData.button.reset()
        }, { preCheckResult ->
            stateData.button.setFailed()
            val coolingDownTitle = "BuyOrder Change Price Cooling Down"
            // The message is used only when the response code equals the cooling-down code; any
            // other code, or a missing response, gives null.
            val prompt = preCheckResult.response?.takeIf { it.code == coolingDownTitle }?.message
            // A null or blank message falls through to a toast and the FAILED step, so the
            // cooling-down dialog never opens with empty text.
            if (prompt != null && !prompt.isBlank()) {
                changePriceCoolingDown(stateData, meta, prompt)
            } else {
                meta.context.toast(preCheckResult.message)
                meta.scope.launchOnUI {
                    // failed
                    stateData.continueFlow(PayStep.FAILED)
                }
            }
        }, { preCheck ->
            meta.preCheckData = preCheck
            stateData.button.reset()
            // Cancel shakes and focuses the price field and ends as CANCELED, confirm moves to
            // SHOW_PAY_CONFIRMATION, and the entry action focuses the price field and also ends as
            // CANCELED.
            PromptDialog.show(meta.context, preCheck.promptTextConfig, onCancel = {
                meta.scope.launchOnUI {
                    stateData.priceEditText?.shake()
                    stateData.priceEditText?.requestFocus()
                    // cancel
                    stateData.continueFlow(PayStep.CANCELED)
                }
            }, showTitle = true, onConfirm = {
                meta.scope.launchOnUI {
                    // show buy order confirmation dialog
                    stateData.continueFlow(PayStep.SHOW_PAY_CONFIRMATION)
                }
            }, onEntry = {
                meta.scope.launchOnUI {
                    stateData.priceEditText?.requestFocus()
                    stateData.continueFlow(PayStep.CANCELED)
                }
            })
        })
    }

    /**
     * The dialog cannot be dismissed without a button, so the flow always ends as CANCELED; only
     * the negative button then also calls onCoolingDownAction, after the step change.
     */
    private fun changePriceCoolingDown(stateData: BuyOrderState, meta: PayStateBasicData, msg: String) {
        DialogBuilderHelper.builder(meta.context).setNegativeButton(R.string.market_buy_order_cooling_down_action) { _, _ ->
            meta.scope.launchOnUI {
                stateData.continueFlow(PayStep.CANCELED)
                stateData.contract.onCoolingDownAction()
            }
        }.setPositiveButton(R.string.market_buy_order_cooling_down_dismiss) { _, _ ->
            meta.scope.launchOnUI {
                stateData.continueFlow(PayStep.CANCELED)
            }
        }.setCancelable(false).setMessage(msg).show()
    }

    /**
     * Creates the buy order.
     *
     * If the server reports a conflicting existing buy order, the user may choose to replace it:
     * the existing order is stopped and cancelled, then the buy order is created again.
     * Otherwise the flow ends with CREATE_PAY_ORDER_UNDETERMINED.
     */
    suspend fun transduceCreatePayOrders(stateData: BuyOrderState): PayStep {
        // The contract can stop creation before any request or loading state, and this ends the
        // flow as undetermined.
        if (!stateData.contract.beforeCreatePayOrder(stateData)) {
            return PayStep.CREATE_PAY_ORDER_UNDETERMINED
        }
        val meta = stateData.basicData
        // The listener, paymentId and orderTitle are all read with !!, so a caller that has not
        // set them gets a NullPointerException here or while building the request.
        val stateListener = meta.stateListener!!
        stateListener.payButton.loading()
        val createRequest = BuyOrderRequest(
            meta.gameId,
            stateData.goodsId,
            stateData.priceEach.formatPrice(),
            stateData.count,
            false,
            meta.paymentId!!,
            meta.currencyCode,
            stateData.styles,
            meta.splitPayEnabled,
            meta.selectedChannel,
            true,
            meta.orderTitle!!
        )
        var undetermined = false
        // Installs a paymentLauncher that refreshes the wallet, shows msg if it is not blank, and
        // calls onFinished only while undetermined is false. Because the lambda reads the variable
        // when it runs, setting the flag before this call still skips onFinished. It returns
        // CREATE_PAY_ORDER_UNDETERMINED, so each branch can return its result directly.
        val endUndetermined = { msg: String? ->
            meta.paymentLauncher = { _, _, onFinished ->
                WalletSummaryResponse.refresh(stateData.basicData.scope)
                if (!msg.isNullOrBlank()) {
                    meta.context.toast(msg)
                }
                if (!undetermined) {
                    onFinished()
                }
            }
            PayStep.CREATE_PAY_ORDER_UNDETERMINED
        }
        // priceInfo comes either from the first request or from the recreate request below, and
        // every other path returns early.
        val priceInfo: BuyOrder = when (val createData = withIOContext { createRequest.seed() }) {
            is OkResult -> createData.data.data
            is MessageResult -> {
                // A non-null step from the wrong-password handler ends this function with that
                // step.
                stateListener.retryWrongPassword(createData)?.let { return it }
                val errorResponse = createData.response
                val confirmEntry = errorResponse?.confirmEntry
                val existingOrderId = createRequest.existingOrderId
                val existingGoodsId = createRequest.existingGoodsId
                // A duplicate is recognised only by these two response codes. The replace dialog
                // also needs both existing IDs to be present and not blank; for example, a
                // duplicate code with a blank existingGoodsId takes the plain failure path
                // instead.
                val duplicateOrder = createData.responseCode == "BuyOrder Goods Already Buy" || createData.responseCode == "BuyOrder Duplicate Conditions"
                if (duplicateOrder && existingOrderId != null && !existingOrderId.isBlank() && existingGoodsId != null && !existingGoodsId.isBlank()) {
                    // ask whether the existing buy order should be replaced
                    val earlyStop = withMainContext {
                        // Suspends on the main context until the user taps keep (false) or replace
                        // (true); the dialog cannot be cancelled, so one of the two buttons
                        // resumes it.
                        suspendCoroutine<Boolean> { c ->
                            val context = stateListener.payButton.context
                            DialogBuilderHelper.builder(context).setMessage(
                                stateData.button.formatString(
                                    R.string.market_buy_order_duplicate_prompt,
                                    highlight(createRequest.existingOrderId!!),
                                    highlight(stateData.priceEach.formatPrice())
                                )
                            ).setNegativeButton(R.string.market_buy_order_duplicate_keep) { _, _ ->
                                c.resume(false)
                            }.setPositiveButton(R.string.market_buy_order_duplicate_replace) { _, _ ->
                                c.resume(true)
                            }.setCancelable(false).show()
                        }
                    }
                    if (earlyStop) {
                        // Stops the existing order by its goods ID first, and the cancel request
                        // is sent only if this stop succeeds.
                        val status = withIOContext { BuyOrderEarlyStopRequest(meta.gameId, existingGoodsId, true).seed() }
                        when (status) {
                            is OkResult -> {
                                // getFailedReason is checked per goods ID, so an OkResult can
                                // still carry a failure for existingGoodsId.
                                when (val cancellationData =
                                    withIOContext { BuyOrderCancelRequest(this, meta.gameId, existingGoodsId, stateData.source?.value).seed() }) {
                                    is OkResult -> {
                                        // A null reason means the cancellation succeeded for
                                        // `existingGoodsId`.
                                        val fail = cancellationData.data.data.getFailedReason(existingGoodsId)
                                        if (fail == null) {
                                            // Repeats the original request with the same
                                            // parameters, and its data becomes priceInfo for the
                                            // normal success branches below.
                                            when (val recreateData = withIOContext { BuyOrderRequest(
                                                meta.gameId,
                                                stateData.goodsId,
                                                stateData.priceEach.formatPrice(),
                                                stateData.count,
                                                false,
                                                meta.paymentId!!,
                                                meta.currencyCode,
                                                stateData.styles,
                                                meta.splitPayEnabled,
                                                meta.selectedChannel,
                                                true,
                                                meta.orderTitle!!
                                            ).seed() }) {
                                                is OkResult -> recreateData.data.data
                                                is MessageResult -> return endUndetermined(recreateData.message)
                                            }
                                        } else {
                                            return endUndetermined(fail)
                                        }
                                    }
                                    is MessageResult -> {
                                        return endUndetermined(cancellationData.message)
                                    }
                                }
                            }
                            is MessageResult -> {
                                return endUndetermined(status.message)
                            }
                        }
                    } else {
                        // Keeping the existing order ends as undetermined without a toast.
                        return endUndetermined(null)
                    }
                } else {
                    // A failed price change is reported to the contract, which takes the place of
                    // the server-message toast.
                    if (stateData.isChangePrice()) {
                        stateData.contract.onChangePriceFailed(createData.message)
                        return endUndetermined(null)
                    }
                    if (confirmEntry != null) {
                        // This is set before endUndetermined runs, so the launcher it installs skips
                        // onFinished.
                        undetermined = true
                        // If the prompt returns false, no dialog appeared, so the coroutine
                        // is resumed at once with false. Otherwise it would never resume.
                        val confirm = suspendCoroutine<Boolean> { c ->
                            var resumed = false
                            // Resuming a continuation twice throws IllegalStateException, so this
                            // flag lets only the first callback or fallback take effect.
                            val resumeOnce = { value: Boolean -> if (!resumed) { resumed = true; c.resume(value) } }
                            if (!PromptDialog.show(stateListener.payButton.context!!, confirmEntry, onCancel = {
                                resumeOnce(false)
                            }, onConfirm = { resumeOnce(false) }, onEntry = {
                                resumeOnce(true)
                            })) {
                                resumeOnce(false)
                            }
                        }
                        // confirm is true only when the entry action was chosen, and that path
                        // ends without a toast; cancel, confirm or no dialog shows the server
                        // message.
                        if (confirm) {
                            return endUndetermined(null)
                        }
                        return endUndetermined(createData.message)
                    } else {
                        return endUndetermined(createData.message)
                    }
                }
            }
        }
        meta.priceInfo = priceInfo
        // Branches are checked in order, so an external payment ID wins even when splitPayInfo is
        // set; for example, an external ID with split info returns CREATE_PAY_ORDER_EXTERNAL.
        return when {
            meta.paymentId!! in PayMethodType.externalPayMethodIds -> PayStep.CREATE_PAY_ORDER_EXTERNAL
            meta.splitPayInfo != null -> {
                stateData.basicData.priceInfo = priceInfo
                // Passes the new order's ID and price to the split-pay contract before the flow
                // moves to the split step.
                stateData.basicData.splitPayInfo?.contract?.onPayOrderCreated(priceInfo.id, priceInfo.price)
                PayStep.CREATE_PAY_ORDER_SPLIT
            }
            else -> {
                stateListener.payButton.success()
                stateData.button.success()
                // Both buttons show success for 600 ms before PAID is returned.
                delay(600L)
                PayStep.PAID
            }
        }
    }

    /**
     * Always returns null because the next step is posted later from callbacks: a Steam ID starts
     * the preview action, and failure marks the button failed and continues the flow as CANCELED
     * through PayImpl.
     */
    suspend fun transduceCreatePayPreview(stateData: BuyOrderState): PayStep? {
        stateData.button.loading()
        SteamIdRequester.requestSteamId(stateData.basicData.context, { steamId ->
            stateData.basicData.scope.launchOnUI {
                buyOrderPreviewAction(stateData, steamId)
            }
        }) {
            stateData.basicData.scope.launchOnUI {
                stateData.button.setFailed()
                PayImpl.continuePayFlow(PayStep.CANCELED, stateData)
            }
        }
        return null
    }

    /**
     * Refreshes the wallet and reports statistics before choosing a toast. A price change is
     * checked first; then the listed WeChat, split, NetEase and combine pay types get the paid
     * toast, and any other type gets the completion notice.
     */
    suspend fun transduceFinalState(stateData: BuyOrderState): PayStep {
        WalletSummaryResponse.refresh(stateData.basicData.scope)
        PayStatistics.report(PayStatistics.Scene.BUY_ORDER)
        val payType = stateData.basicData.paymentId
        val context = stateData.basicData.context
        if (stateData.isChangePrice()) {
            toastSuccess(context, context.getString(R.string.market_paying_toast_buy_order_price_changed))
        } else if (payType == PayMethodType.WECHAT_APP.value || payType == PayMethodType.WECHAT_WEB.value || payType == PayMethodType.SPLIT_PAY.value || payType == PayMethodType.NETEASE_PAY_APP.value || payType == PayMethodType.NETEASE_PAY_WEB.value || payType == PayMethodType.COMBINE_PAY_NETEAST_PAY.value) {
            toastSuccess(context, context.getString(R.string.market_paying_toast_buy_order_paid))
        } else {
            toastNotice(context, context.getString(R.string.market_paying_toast_buy_order_complete))
        }
        // The cast needs priceInfo to hold the BuyOrder stored during creation; anything else
        // throws ClassCastException here.
        stateData.contract.onSuccess((stateData.basicData.priceInfo as BuyOrder).id)
        return PayStep.FINAL
    }
}
