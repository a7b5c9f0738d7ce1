/*
 * Runs the payment steps for creating an auction listing: a pre-check preview, order creation and
 * the finishing step, each reading the shared AuctionListingState and its basicData. Preview
 * results arrive through callbacks, so transduceCreatePayPreview returns null and reports its next
 * PayStep later by launching continueFlow on the state's scope. transduceCreatePayOrders returns
 * its PayStep directly. On success it stores the creation result in priceInfo, and
 * transduceFinishListing later casts that value to AuctionListing, so a successful creation must
 * come before finishing.
 */
package pay.scene

import app.assets.AssetStateTracker
import app.endpoints.OkResult
import goodsstate.GoodsStateManager
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import util.showToast
import extensions.disable
import extensions.hide
import extensions.show
import app.market.request.AuctionListingCreationRequest
import app.market.request.PayPreCheckRequest2
import prompt.dialog.PromptDialog
import com.netease.buff.R
import app.trade.state.AuctionListingState
import app.trade.state.PayStep
import com.netease.buff.core.network.MessageResult
import com.netease.buff.market.model.PayMethodType
import com.netease.buff.market.model.auction.AuctionListing
import com.netease.buff.market.network.response.AuctionListingCreationResponse
import com.netease.buff.market.network.response.PayPreCheckResponse
import com.netease.buff.userCenter.network.response.WalletSummaryResponse
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.delay

object PayOnAuctionListing {

    /**
     * Builds a pre-check request from the listing fields and the first asset, sends it with
     * seed(), and passes the result to onFailed for a MessageResult or to onSuccess with the inner
     * data for an OkResult. The callbacks' return values are ignored. An empty assets list makes
     * first() throw NoSuchElementException.
     */
    suspend fun auctionListingPayPreview(
        stateData: AuctionListingState,
        steamId: String?,
        onFailed: (MessageResult<PayPreCheckResponse>) -> Any,
        onSuccess: (PayPreCheckResponse.Data) -> Any
    ) {
        coroutineScope {
            val specificState = stateData.basicData
            when (val res = coroutineScope {
                val assetInfo = stateData.assets.first()
                stateData.let {
                    PayPreCheckRequest2(
                        goodsId = it.goodsId,
                        game = specificState.gameId,
                        endTimeSeconds = it.endTimeSeconds,
                        depositPrice = it.depositPrice,
                        startingPrice = it.startingPrice,
                        buyOutPrice = it.buyoutPrice,
                        couponId = it.couponId,
                        assetId = assetInfo.assetId,
                        steamId = steamId
                    )
                }.seed()
            }) {
                is MessageResult<PayPreCheckResponse> -> {
                    onFailed(res)
                    return@coroutineScope
                }

                is OkResult<PayPreCheckResponse> -> {
                    onSuccess(res.data.data)
                }
            }
        }
    }

    /**
     * Shows the pay button, then builds the creation request from the state and sends it. A
     * MessageResult is handled by a wrong-password retry first, then by an optional confirm-entry
     * prompt; any other failure ends as CREATE_PAY_ORDER_UNDETERMINED. An OkResult leads to
     * CREATE_PAY_ORDER_EXTERNAL or PAID depending on the payment method id. stateListener and
     * paymentId must be non-null, or the !! throws.
     */
    suspend fun transduceCreatePayOrders(stateData: AuctionListingState): PayStep {
        val specificState = stateData.basicData
        val payPage = specificState.stateListener!!
        val originalRequest =
            payPage.payButton.show().run {
                AuctionListingCreationRequest(
                    gameId = specificState.gameId,
                    goodsId = stateData.goodsId,
                    endTimeSeconds = stateData.endTimeSeconds,
                    depositPrice = stateData.depositPrice,
                    startingPrice = stateData.startingPrice,
                    buyOutPrice = stateData.buyoutPrice,
                    couponId = stateData.couponId,
                    payMethodId = specificState.paymentId!!,
                    payPassword = specificState.currencyCode,
                    foldContainsNonEpay = specificState.splitPayEnabled,
                    payChannelValue = specificState.selectedChannel,
                    assets = stateData.assets,
                    steamId = specificState.orderTitle
                )
            }
        // Set once a prompt dialog has been involved; the launcher then leaves finishing to the prompt flow.
        var shouldReturnEarly = false

        // Does not pay here; it installs a paymentLauncher that, when invoked later, refreshes the
        // wallet summary, shows the message as a toast only if it is non-null and non-blank, and
        // calls onFinished unless shouldReturnEarly is set. It then returns
        // CREATE_PAY_ORDER_UNDETERMINED.
        val undeterminedPaymentLauncher: (String?) -> PayStep = { message ->
            specificState.paymentLauncher = { _, _, onFinished ->
                WalletSummaryResponse.refresh(stateData.basicData.scope)
                val messageString =
                    message?.takeUnless { it.isBlank() }
                messageString?.let {
                    specificState.context.showToast(it)
                }
                if (!shouldReturnEarly) {
                    // shouldReturnEarly is read when the launcher runs, not when it is installed.
                    // On the no-prompt path it is still false, so onFinished runs; on the prompt
                    // path it was set to true first, so onFinished is skipped.
                    onFinished()
                }
            }
            PayStep.CREATE_PAY_ORDER_UNDETERMINED
        }
        return when (val response =
            coroutineScope { originalRequest.seed() }) {
            is MessageResult<AuctionListingCreationResponse> -> {
                // A non-null PayStep from retryWrongPassword ends this call at once, before any
                // prompt handling.
                payPage.retryWrongPassword(response)?.let { return it }
                // Without a confirmEntry config there is nothing to prompt, so the failure message
                // is passed on as the toast text.
                val promptingConfig = response.response?.confirmEntry ?: let {
                    return undeterminedPaymentLauncher.invoke(response.message)
                }
                shouldReturnEarly = true
                val deterministicContinue =
                    suspendCoroutine { further: Continuation<Boolean> ->
                        val context = payPage.payButton.context!!
                        var resumed = false
                        // Resuming a Continuation twice throws IllegalStateException, so every
                        // dialog callback and the not-shown fallback go through this guard. The
                        // first call wins.
                        val resumeOnce = { value: Boolean -> if (!resumed) { resumed = true; further.resume(value) } }
                        val shown = PromptDialog.show(
                            context = context,
                            config = promptingConfig,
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
                        // A prompt that was not shown may have answered already; resuming once
                        // with false keeps the coroutine from staying suspended.
                        if (!shown) {
                            resumeOnce(false)
                        }
                    }
                // Only onEntry yields true; in that case null is passed so no toast appears, while
                // cancel, confirm or a dialog that was not shown keep the server message.
                when (deterministicContinue) {
                    true -> {
                        undeterminedPaymentLauncher.invoke(null)
                    }

                    false -> {
                        undeterminedPaymentLauncher.invoke(response.message)
                    }
                }
            }

            is OkResult<AuctionListingCreationResponse> -> {
                // Kept for transduceFinishListing, which casts it to AuctionListing.
                specificState.priceInfo = response.data.data
                when (specificState.paymentId!!) {
                    in PayMethodType.externalPayMethodIds -> {
                        PayStep.CREATE_PAY_ORDER_EXTERNAL
                    }

                    else -> {
                        specificState.splitPayInfo?.let {
                            // error throws IllegalStateException whenever split-pay info is
                            // present on a non-external method, so this branch never reaches PAID
                            // in that case.
                            error(message = "fast auction not support split pay")
                        }
                        payPage.payButton.hide()
                        stateData.button.hide()
                        // Both buttons are already hidden when the 600 ms pause starts, and PAID
                        // is returned after it.
                        delay(600)
                        PayStep.PAID
                    }
                }
            }
        }
    }

    /**
     * Always returns null, because the next step is chosen inside the preview callbacks and
     * delivered through continueFlow in coroutines launched on the state's scope.
     */
    suspend fun transduceCreatePayPreview(
        stateData: AuctionListingState
    ): PayStep? {
        val specificState = stateData.basicData
        stateData.button.show()
        auctionListingPayPreview(
            stateData = stateData,
            steamId = specificState.orderTitle,
            onFailed = {
                specificState.scope.launch {
                    // On failure the button is disabled, the error message is shown as a toast and
                    // the flow moves to FAILED.
                    stateData.button.disable()
                    specificState.context.showToast(
                        it.message
                    )
                    stateData.continueFlow(
                        PayStep.FAILED
                    )
                }
            },
            onSuccess = { result ->
                specificState.preCheckData = result
                stateData.button.reset()
                PromptDialog.show(
                    context = specificState.context,
                    config = result.promptTextConfig,
                    onCancel = {
                        specificState.scope.launch {
                            stateData.continueFlow(PayStep.CANCELED)
                        }
                    },
                    showTitle = true,
                    onConfirm = {
                        specificState.scope.launch {
                            stateData.continueFlow(PayStep.SHOW_PAY_CONFIRMATION)
                        }
                    },
                    onEntry = {
                        specificState.scope.launch {
                            stateData.continueFlow(PayStep.CANCELED)
                        }
                    }
                )
            }
        )
        return null
    }

    /**
     * Refreshes the wallet summary, reports an inventory change and marks the first asset as
     * changed, then shows the on-sale toast. It passes the created listing's id to the contract
     * and returns FINAL.
     */
    suspend fun transduceFinishListing(
        stateData: AuctionListingState
    ): PayStep {
        val specificState = stateData.basicData
        WalletSummaryResponse.refresh(stateData.basicData.scope)
        GoodsStateManager.notifyChanged(GoodsStateManager.Source.INVENTORY)
        val context = specificState.context
        AssetStateTracker.markChanged(id = stateData.assets.first().assetId)
        context.showToast(
            context.getString(R.string.toast_listing_put_on_sale)
        )
        // Throws ClassCastException if priceInfo is not an AuctionListing, for example when no
        // successful creation stored one.
        val listingItem = specificState.priceInfo as AuctionListing
        stateData.contract.onSuccess(listingItem.id)
        return PayStep.FINAL
    }
}
