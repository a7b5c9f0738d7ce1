package app.auction.bid

import app.trade.contract.AuctionBidContract
import app.market.auction.AuctionDialogBuilder
import app.pay.PayUtils
import app.userinfo.config.UserConfig
import com.netease.buff.core.BuffActivity
import com.netease.ps.sly.candy.view.ProgressButton
import pay.scene.PayOnAuctionBidPrice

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
                    auctionBidContract = auctionBidPriceContract,
                    activity = activity,
                    actionButton = actionButton,
                    biddingId = biddingId,
                    goodsId = goodsId,
                    targetPrice = bidPrice
                )
            }

            BidFlowStep.CONTINUE_DEPOSIT_PAYMENT -> {
                // Without a deposit id there is nothing to continue paying, so the flow stops
                // here.
                val depositId = result.depositId ?: return
                PayUtils.launchAuctionPay(
                    auctionBidContract = auctionBidPriceContract,
                    activity = activity,
                    actionButton = actionButton,
                    goodsId = goodsId,
                    biddingId = biddingId,
                    depositId = depositId,
                    targetPrice = bidPrice,
                    needBack = true
                )
            }

            BidFlowStep.LAUNCH_MODIFY_OR_BID_PRICE -> {
                // Reset first so the button is usable again once the modify or bid UI opens.
                actionButton.resetLoading()
                onLaunchModifyOrBidPrice()
            }

            BidFlowStep.DIRECT_BID -> {
                PayOnAuctionBidPrice.bidPrice(
                    activity = activity,
                    biddingId = biddingId,
                    goodsId = goodsId,
                    targetPrice = bidPrice,
                    actionButton = actionButton,
                    auctionBidPriceContract = auctionBidPriceContract
                )
            }

            BidFlowStep.ABORT_BID -> {
                actionButton.resetLoading()
            }
        }
    }

    private class BidPriceMapFactory: () -> HashMap<String, Double> {
        override fun invoke(): HashMap<String, Double> {
            return HashMap()
        }
    }

}
