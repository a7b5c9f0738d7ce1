/*
 * Starts the buy-out of an auction item as a single purchase. invoke fills the payment basics with
 * the activity and the BUY_ITEM scene, builds a SingleBuyStateData flagged as an auction buy-out,
 * and passes it to the pay flow at INIT.
 */
package app.pay

import com.netease.buff.core.BuffActivity
import com.netease.buff.market.model.Goods
import order.OrderMode
import com.netease.ps.sly.candy.view.ProgressButton
import app.trade.contract.BuyContract
import app.trade.state.PayStateBasicData
import app.trade.state.PayStep
import app.trade.state.SingleBuyStateData
import extensions.toPriceString
import pay.internal.PayImpl

class AuctionBuyoutPaymentContinuation internal constructor(
    private val activity: BuffActivity,
    private val price: Double,
    private val gameId: String,
    private val goodsId: String,
    private val buyButton: ProgressButton,
    private val tradePage: TradePage,
    private val goods: Goods?,
    private val goodsName: String,
    private val sellOrderId: String,
    private val contract: BuyContract
) {
    suspend operator fun invoke() {
        // The scene is fixed to BUY_ITEM here, whereas the bid deposit continuation takes its
        // scene from the caller. The price is formatted from the Double as in that class.
        val paymentBasicData = PayStateBasicData(
            lifeHost = PayLifeHost.from(activity),
            context = activity,
            scope = activity,
            price = price.toPriceString(),
            gameId = gameId,
            scene = PayScene.BUY_ITEM,
            launcher = activity
        )
        // The auction order id goes in as the sell order id; buyForAuctionBuyout sends it as the
        // auction order of a buy-out, in MANUAL_P2P mode.
        val payState = SingleBuyStateData(
            basicData = paymentBasicData,
            goodsId = goodsId,
            buyButton = buyButton,
            tradePage = tradePage,
            goods = goods,
            orderMode = OrderMode.MANUAL_P2P,
            sellOrderId = sellOrderId,
            goodsName = goodsName,
            buyContract = contract,
            buyForAuctionBuyout = true
        )
        // Like the first bid deposit, this enters the flow at INIT, while the continue classes
        // enter at CREATE_PAY_ORDER_EXTERNAL.
        PayImpl.continuePayFlow(PayStep.INIT, payState)
    }
}
