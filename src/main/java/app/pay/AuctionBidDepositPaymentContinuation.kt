/*
 * Starts an auction bid deposit payment. invoke builds the shared payment basics from the activity
 * and the bid price, then wraps them in an AuctionBidPriceState together with the button, auction
 * order id and contract. It hands that state to the pay flow at its INIT step, and a fresh state
 * is built on each call.
 */
package app.pay

import app.trade.contract.AuctionBidContract
import app.trade.state.AuctionBidPriceState
import app.trade.state.PayStateBasicData
import app.trade.state.PayStep
import extensions.toPriceString
import com.netease.buff.core.BuffActivity
import com.netease.ps.sly.candy.view.ProgressButton
import pay.internal.PayImpl

class AuctionBidDepositPaymentContinuation internal constructor(
    private val activity: BuffActivity,
    private val price: Double,
    private val gameId: String,
    private val launcher: PayScene,
    private val button: ProgressButton,
    private val auctionOrderId: String,
    private val contract: AuctionBidContract
) {
    suspend operator fun invoke() {
        // The activity serves as life host, context, coroutine scope and launcher at once. The
        // price goes in here as a formatted string, while the raw Double goes to the bid state
        // below.
        val paymentBasicData = PayStateBasicData(
            lifeHost = PayLifeHost.from(activity),
            context = activity,
            scope = activity,
            price = price.toPriceString(),
            gameId = gameId,
            scene = launcher,
            launcher = activity,
        )

        val payState = AuctionBidPriceState(
            basicData = paymentBasicData,
            button = button,
            auctionOrderId = auctionOrderId,
            bidPrice = price,
            contract = contract,
        )

        PayImpl.continuePayFlow(PayStep.INIT, payState)
    }
}
