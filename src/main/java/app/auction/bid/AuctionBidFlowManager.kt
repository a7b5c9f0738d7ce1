package app.auction.bid

import app.auction.BidStatus
import app.trade.contract.AuctionBidContract
import app.market.auction.AuctionDialogBuilder
import app.market.request.BidDetailRequest
import app.pay.PayUtils
import app.userinfo.config.UserConfig
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.OkResult
import com.netease.ps.sly.candy.view.ProgressButton
import extensions.showMessage
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import pay.scene.PayOnAuctionBidPrice
import util.toDoubleSafely

/**
 * Takes a bid on an auction from the tap to the request: the rule confirmation, the buyer's
 * standing on the auction, the deposit payment or the bid itself. [bidPrice]'s [goodsId] is the
 * game of the auction, which the pay flow and the requests ask for; [biddingId] is the auction
 * order.
 */
object AuctionBidFlowManager {
    suspend fun bidPrice(
        activity: BuffActivity,
        actionButton: ProgressButton,
        goodsId: String,
        maxBidPrice: Double?,
        startingPrice: Double,
        bidPrice: Double,
        lastMyBidPrice: Double?,
        bidPriceStep: Double,
        targetView: BidPriceStepperBinder.BidPriceRenderContract,
        originalStateVersion: Long?,
        auctionBidPriceContract: AuctionBidContract,
        biddingId: String,
        onLaunchModifyOrBidPrice: () -> Unit
    ) {
        // Rule confirmation comes before any bid request. The bid is dropped, not queued, so the
        // user must tap again after confirming. The flag is cleared only from the confirm
        // callback.
        if (UserConfig.instance.shouldConfirmAuctionRule()) {
            AuctionDialogBuilder.showDepositRuleConfirm(activity) {
                UserConfig.instance.setShouldConfirmAuctionRule(false)
            }
            return
        }

        // Loading starts before the network request. The modify and abort branches reset it here,
        // and the payment branches pass the button on to the pay flow.
        actionButton.showLoading()

        val result = requestBid(
            activity,
            goodsId,
            biddingId,
            maxBidPrice,
            bidPrice,
            startingPrice,
            lastMyBidPrice,
            bidPriceStep,
            targetView,
            originalStateVersion
        )

        when(result.step) {
            BidFlowStep.INITIAL_DEPOSIT_PAYMENT -> {
                PayUtils.launchAuctionBid(
                    contract = auctionBidPriceContract,
                    host = activity,
                    button = actionButton,
                    auctionOrderId = biddingId,
                    gameId = goodsId,
                    bidPrice = bidPrice
                )
            }

            BidFlowStep.CONTINUE_DEPOSIT_PAYMENT -> {
                // Without a deposit id there is nothing to continue paying, so the flow stops
                // here.
                val depositId = result.depositId ?: run {
                    actionButton.resetLoading()
                    return
                }
                PayUtils.launchAuctionPay(
                    contract = auctionBidPriceContract,
                    host = activity,
                    button = actionButton,
                    gameId = goodsId,
                    auctionOrderId = biddingId,
                    payMethodId = depositId,
                    bidPrice = bidPrice,
                    isContinuePay = true
                )
            }

            BidFlowStep.LAUNCH_MODIFY_OR_BID_PRICE -> {
                // Reset first so the button is usable again once the modify or bid UI opens.
                actionButton.resetLoading()
                onLaunchModifyOrBidPrice()
            }

            BidFlowStep.DIRECT_BID -> {
                PayOnAuctionBidPrice.bidPrice(
                    context = activity,
                    auctionOrderId = biddingId,
                    game = goodsId,
                    bidPrice = bidPrice,
                    bidPriceButton = actionButton,
                    contract = auctionBidPriceContract
                )
            }

            BidFlowStep.ABORT_BID -> {
                actionButton.resetLoading()
            }
        }
    }

    /** What [bidPrice] does after [requestBid]. */
    private enum class BidFlowStep {
        /** The buyer has no deposit on the auction yet: the deposit is paid first. */
        INITIAL_DEPOSIT_PAYMENT,
        /** A deposit payment was started and not finished: it is paid on. */
        CONTINUE_DEPOSIT_PAYMENT,
        /** The auction changed since the page was drawn: the caller opens the bid again. */
        LAUNCH_MODIFY_OR_BID_PRICE,
        /** The deposit is paid: the bid is sent. */
        DIRECT_BID,
        /** Nothing more to do: refused, cancelled or failed. */
        ABORT_BID
    }

    private class BidFlowResult(val step: BidFlowStep, val depositId: String? = null)

    /**
     * Checks [bidPrice] against the auction's price rules (a price they correct is shown on
     * [targetView] and not sent), asks the server for the buyer's standing on auction [biddingId]
     * and decides the next step, asking the buyer to confirm a deposit or a changed bid.
     */
    private suspend fun requestBid(
        activity: BuffActivity,
        game: String,
        biddingId: String,
        maxBidPrice: Double?,
        bidPrice: Double,
        startingPrice: Double,
        lastMyBidPrice: Double?,
        bidPriceStep: Double,
        targetView: BidPriceStepperBinder.BidPriceRenderContract,
        originalStateVersion: Long?
    ): BidFlowResult {
        val validity = BidPriceCalculator.validateBidPrice(maxBidPrice, startingPrice, bidPrice, bidPriceStep)
        if (validity.nextBidPrice != bidPrice) {
            targetView.applyValidity(validity)
            return BidFlowResult(BidFlowStep.ABORT_BID)
        }

        val data = when (val result = BidDetailRequest(game, biddingId).seed()) {
            is MessageResult -> {
                activity.showMessage(result.message, false)
                return BidFlowResult(BidFlowStep.ABORT_BID)
            }
            is OkResult -> result.data.data
        }

        if (originalStateVersion != null && data.stateVersion != null && data.stateVersion != originalStateVersion) {
            return BidFlowResult(BidFlowStep.LAUNCH_MODIFY_OR_BID_PRICE)
        }

        return when (data.state) {
            null, BidStatus.INIT, BidStatus.PAY_FAIL, BidStatus.FAIL, BidStatus.CANCEL -> {
                val confirmed = confirm { onCancel, onConfirm ->
                    BidDialogs.showDepositDialog(activity, data.depositPrice.toDoubleSafely(), bidPrice, onCancel, onConfirm)
                }
                BidFlowResult(if (confirmed) BidFlowStep.INITIAL_DEPOSIT_PAYMENT else BidFlowStep.ABORT_BID)
            }
            BidStatus.PAYING -> BidFlowResult(BidFlowStep.CONTINUE_DEPOSIT_PAYMENT, data.depositId)
            BidStatus.CREATED, BidStatus.CREATED_LEADING, BidStatus.CREATED_OUT -> {
                if (lastMyBidPrice == null) {
                    BidFlowResult(BidFlowStep.DIRECT_BID)
                } else {
                    val confirmed = confirm { onCancel, onConfirm ->
                        BidDialogs.showBidChangeDialog(activity, lastMyBidPrice, bidPrice, onCancel, onConfirm)
                    }
                    BidFlowResult(if (confirmed) BidFlowStep.DIRECT_BID else BidFlowStep.ABORT_BID)
                }
            }
            BidStatus.BUYOUT, BidStatus.SUCCESS -> BidFlowResult(BidFlowStep.ABORT_BID)
        }
    }

    /** Shows a dialog through [show] and waits for its cancel (false) or confirm (true). */
    private suspend fun confirm(show: (onCancel: () -> Unit, onConfirm: () -> Unit) -> Unit): Boolean =
        suspendCancellableCoroutine { cont ->
            show({ cont.resume(false) }, { cont.resume(true) })
        }

    private class BidPriceMapFactory: () -> HashMap<String, Double> {
        override fun invoke(): HashMap<String, Double> {
            return HashMap()
        }
    }

}
