/*
 * Resumes an auction bid deposit payment that already has a payment id. invoke builds payment
 * basics with an empty price string, then attaches the auction order and payment id as price info.
 * It installs a page listener on the button and sets payFlowActive to false. Finally it enters the
 * pay flow at CREATE_PAY_ORDER_EXTERNAL rather than INIT, passing continuePay on as isContinuePay.
 */
package app.pay

import android.content.Context
import app.auction.AuctionBidPricePayInfo
import app.trade.contract.AuctionBidContract
import app.trade.state.AuctionBidPriceState
import app.trade.state.PayPageData
import app.trade.state.PayStateBasicData
import app.trade.state.PayStep
import com.netease.buff.core.BuffActivity
import com.netease.ps.sly.candy.view.ProgressButton
import pay.internal.PayImpl
import pay.internal.PayPageContract

class ContinueAuctionBidDepositPaymentContinuation internal constructor(
    private val activity: BuffActivity,
    private val gameId: String,
    private val launcher: PayScene,
    private val button: ProgressButton,
    private val auctionOrderId: String,
    private val price: Double,
    private val contract: AuctionBidContract,
    private val continuePay: Boolean,
    private val paymentId: String
) {
    suspend operator fun invoke() {
        // The price string is left empty. The Double price reaches only the bid state as bidPrice.
        val paymentBasicData = PayStateBasicData(
            lifeHost = PayLifeHost.from(activity),
            context = activity,
            scope = activity,
            price = "",
            gameId = gameId,
            scene = launcher,
            launcher = activity,
        ).apply {
            // The qualified this points to this class's paymentId. Inside apply, an unqualified
            // paymentId would resolve to the basic data's own property.
            priceInfo = AuctionBidPricePayInfo(auctionOrderId, this@ContinueAuctionBidDepositPaymentContinuation.paymentId)
            this.paymentId = this@ContinueAuctionBidDepositPaymentContinuation.paymentId
            stateListener = PayPageData(button, object : PayPageContract {
                override val context: Context = activity

                // onPaySuccess is empty, so this continuation does nothing of its own when the
                // page reports success.
                override fun onPaySuccess() {

                }
            })
            payFlowActive = false
        }
        
        val payState = AuctionBidPriceState(
            basicData = paymentBasicData,
            button = button,
            auctionOrderId = auctionOrderId,
            bidPrice = price,
            contract = contract,
            isContinuePay = continuePay
        )
        PayImpl.continuePayFlow(PayStep.CREATE_PAY_ORDER_EXTERNAL, payState)
    }
}
