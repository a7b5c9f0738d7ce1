/*
 * Runs the auction-bid pay flow, with one step per function, and each step returns or posts a
 * PayStep. The preview step records the bid price for a new pay and gets a Steam id. It then runs
 * a pre-check and shows its prompt, and resumes the flow later through the state's continueFlow.
 * The order step sends an AuctionPayRequest and maps the result to a PayStep, leaving a
 * paymentLauncher in basicData when the result is undetermined. transduce rejects a continued pay
 * whose price no longer matches the recorded one, then places the bid.
 */
package pay.scene

import android.content.Context
import app.auction.AuctionBidPricePayInfo
import app.endpoints.OkResult
import app.like.BookmarkLikeHelper
import app.like.LikeManager
import app.market.request.AuctionBidRequest
import app.market.request.AuctionPayRequest
import app.market.request.PayPreCheckRequest
import app.market.steam.SteamIdRequester
import com.netease.buff.R
import app.trade.state.AuctionBidPriceState
import app.trade.state.PayStep
import app.trade.contract.AuctionBidContract
import com.netease.buff.core.network.MessageResult
import com.netease.buff.market.model.PayMethodType
import com.netease.buff.market.network.response.PayPreCheckResponse
import com.netease.buff.userCenter.network.response.WalletSummaryResponse
import com.netease.ps.sly.candy.view.ProgressButton
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.delay
import pay.internal.PayImpl
import pricing.PriceSource
import prompt.dialog.PromptDialog
import tracking.Analytics
import kotlinx.coroutines.launch
import util.runCoroutine
import util.runCoroutineResult
import extensions.showMessage
import util.showToast
import util.showToastRes

internal object PayOnAuctionBidPrice {

    /**
     * Sends the pre-check request and routes the result to exactly one callback: onFailed gets the
     * whole MessageResult, while onSuccess gets only the inner data payload.
     */
    suspend fun actionBidPreview(stateData: AuctionBidPriceState, steamId: String, onFailed: (result: MessageResult<PayPreCheckResponse>) -> Any, onSuccess: (PayPreCheckResponse.Data) -> Any) {
        // Only the request leaves the caller's (main) thread: the callbacks touch the views.
        run {
            val basicData = stateData.basicData
            val preCheckResult = runCoroutineResult {
                PayPreCheckRequest(basicData.gameId, stateData.auctionOrderId, steamId).seed()
            }
            when (preCheckResult) {
                is MessageResult -> onFailed(preCheckResult)
                is OkResult -> {
                    val data = preCheckResult.data.data
                    onSuccess(data)
                }
            }
        }
    }

    /**
     * A failed bid stops the button's loading and returns FAILED straight away, so onBidFinished
     * is called only after a successful bid, which returns FINAL.
     */
    suspend fun bidPrice(
        context: Context,
        game: String,
        auctionOrderId: String,
        bidPrice: Double,
        bidPriceButton: ProgressButton,
        contract: AuctionBidContract,
    ): PayStep {
        val result = AuctionBidRequest(game, auctionOrderId, bidPrice).seed()
        when (result) {
            is MessageResult -> {
                bidPriceButton.stopLoading()
                // Only this exact response code tells the contract the price is invalid; the
                // server message is shown for every failure.
                if (result.responseCode == "Auction Bid Price Invalid") {
                    contract.onInvalidPrice(auctionOrderId)
                }
                context.showMessage(result.message, false)
                return PayStep.FAILED
            }
            is OkResult -> {
                bidPriceButton.finishLoading()
                context.showToast(context.getString(R.string.auction_bid_success))
                checkSeldeLix(auctionOrderId)
                Analytics.track(Analytics.Event.AUCTION_BID)
            }
        }
        contract.onBidFinished(auctionOrderId)
        return PayStep.FINAL
    }

    /**
     * Adds the order to the URGENT_SALE bookmarks only when it is missing, so repeat bids leave an
     * existing bookmark alone.
     */
    fun checkSeldeLix(auctionOrderId: String) {
        BookmarkLikeHelper(LikeManager.LikeType.URGENT_SALE).run {
            if (!isBookmarked(auctionOrderId)) {
                setBookmarked(auctionOrderId, true, null, false)
            }
        }
    }

    internal suspend fun transduceCreatePayOrders(stateData: AuctionBidPriceState): PayStep {
        val basicData = stateData.basicData
        // Both stateListener and paymentId must already be set; the !! operators throw if either
        // is null.
        val payPage = basicData.stateListener!!
        payPage.payButton.showLoading()
        val payRequest = AuctionPayRequest(
            basicData.gameId,
            stateData.auctionOrderId,
            basicData.currencyCode,
            stateData.couponId,
            basicData.paymentId!!,
            basicData.splitPayEnabled,
            basicData.selectedChannel,
            basicData.orderTitle,
        )
        // Set once a prompt dialog handles the failure, so the launcher does not finish the flow itself
        var dialogShown = false
        // Nothing runs at this point; it installs a launcher for the pay page to call later. The
        // launcher refreshes the wallet summary and shows a non-blank message. It calls onFinished
        // only if no prompt dialog took over, reading dialogShown when it runs rather than when it
        // was created.
        val onUndetermined: (message: String?) -> PayStep = { message ->
            basicData.paymentLauncher = { _, _, onFinished ->
                WalletSummaryResponse.refresh(stateData.basicData.scope)
                if (message != null && !message.isBlank()) {
                    basicData.context.showMessage(message, false)
                }
                if (!dialogShown) {
                    onFinished()
                }
            }
            PayStep.CREATE_PAY_ORDER_UNDETERMINED
        }
        val result = runCoroutineResult { payRequest.seed() }
        return when (result) {
            is MessageResult -> {
                // A non-null step from the wrong-password retry ends this step with that step.
                payPage.retryWrongPassword(result)?.let { return it }
                val promptConfig = result.response?.confirmEntry
                // A failure with no confirm entry cannot prompt, so the launcher shows the server
                // message and finishes the flow.
                if (promptConfig == null) {
                    return onUndetermined(result.message)
                }
                dialogShown = true
                // Suspends until the prompt is answered: cancel resumes with false and dismissal
                // with true. Confirm has an empty handler, so it resumes the step only through the
                // dismiss that follows.
                suspendCoroutine<Boolean> { cont ->
                    val context = payPage.payButton.context!!
                    // Cancel is followed by a dismiss: the first answer alone resumes.
                    var resumed = false
                    val resumeOnce = { value: Boolean -> if (!resumed) { resumed = true; cont.resume(value) } }
                    val dialog = PromptDialog.show(context, promptConfig, { resumeOnce(false) }, onConfirm = {}, onDismissedListener = { resumeOnce(true) })
                    // When the dialog could not be shown, the flag is cleared and the step resumes
                    // with false, so the launcher finishes the flow and shows the message itself.
                    if (!dialog) {
                        dialogShown = false
                        resumeOnce(false)
                    }
                }.let { continueFlow ->
                    return when {
                        // A dismissal without cancel installs a launcher with no message; a
                        // cancel, or a dialog that was never shown, keeps the server message for
                        // the launcher to show.
                        continueFlow -> onUndetermined(null)
                        else -> onUndetermined(result.message)
                    }
                }
            }
            is OkResult -> {
                basicData.priceInfo = AuctionBidPricePayInfo(stateData.auctionOrderId, basicData.paymentId!!)
                // External methods hand over to CREATE_PAY_ORDER_EXTERNAL; any other method counts
                // as already paid, and split-pay info makes it throw.
                when (basicData.paymentId!!) {
                    in PayMethodType.externalPayMethodIds -> PayStep.CREATE_PAY_ORDER_EXTERNAL
                    else -> {
                        if (basicData.splitPayInfo != null) throw IllegalStateException("fast auction not support split pay")
                        payPage.payButton.showSuccess()
                        stateData.button.finishLoading()
                        // Keeps the success state on screen for 600 ms before returning PAID.
                        delay(600)
                        PayStep.PAID
                    }
                }
            }
        }
    }

    /**
     * Always returns null; the flow goes on from the callbacks, which post CANCELED, FAILED or
     * SHOW_PAY_CONFIRMATION.
     */
    internal suspend fun transduceCreatePayPreview(stateData: AuctionBidPriceState): PayStep? {
        val basicData = stateData.basicData
        // The price is recorded only for a new pay; transduce compares a continued pay against
        // this record.
        if (!stateData.isContinuePay) PriceSource.record(stateData.auctionOrderId, stateData.bidPrice)
        stateData.button.showLoading()
        SteamIdRequester.requestSteamId(basicData.context, { steamId ->
            basicData.scope.launch {
                actionBidPreview(stateData, steamId,
                    { result ->
                        basicData.scope.launch {
                            stateData.button.stopLoading()
                            basicData.context.showMessage(result.message, false)
                            stateData.continueFlow(PayStep.FAILED)
                        }
                    },
                    { data ->
                        basicData.preCheckData = data
                        stateData.button.reset()
                        // The Steam id is kept as orderTitle, which the order step passes to
                        // AuctionPayRequest.
                        basicData.orderTitle = steamId
                        // A button's answer is followed by a dismiss: the flow goes on once.
                        var answered = false
                        // Confirm leads to SHOW_PAY_CONFIRMATION, and cancel, or a dismiss with no
                        // answer, leads to CANCELED.
                        PromptDialog.show(basicData.context, data.promptTextConfig,
                            { answered = true; basicData.scope.launch { stateData.continueFlow(PayStep.CANCELED) } },
                            true,
                            onConfirm = { answered = true; basicData.scope.launch { stateData.continueFlow(PayStep.SHOW_PAY_CONFIRMATION) } },
                            onDismissedListener = { if (!answered) basicData.scope.launch { stateData.continueFlow(PayStep.CANCELED) } })
                    })
            }
        }, { basicData.scope.launch {
            // When no Steam id is obtained, the flow is cancelled through PayImpl rather than
            // through the state's continueFlow.
            stateData.button.stopLoading()
            PayImpl.continuePayFlow(PayStep.CANCELED, stateData)
        } })
        return null
    }

    suspend fun transduce(stateData: AuctionBidPriceState): PayStep {
        val basicData = stateData.basicData
        // Example: if 10.0 was recorded for the order and a continued pay now bids 12.0, the
        // button is reset and a toast is shown. The step then returns FINAL without sending any
        // bid.
        if (stateData.isContinuePay && stateData.bidPrice != PriceSource.priceFor(stateData.auctionOrderId)) {
            stateData.button.reset()
            basicData.context.showToastRes(R.string.auction_bid_failed_price_changed)
            return PayStep.FINAL
        }
        return bidPrice(basicData.context, basicData.gameId, stateData.auctionOrderId, stateData.bidPrice, stateData.button, stateData.contract)
    }
}
