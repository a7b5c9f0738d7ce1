/*
 * Starts a rental payment for a new rental or a renewal. It sums the amounts into the displayed
 * price and picks the pay scene and pay flow flag from the rent type. It then wraps the remapped
 * arguments in a SingleRentStateData, which PayImpl runs from PayStep.INIT.
 */
package app.pay

import android.content.Context
import com.netease.buff.core.BuffActivity
import com.netease.buff.market.model.Goods
import com.netease.ps.sparrow.activity.ActivityLaunchable
import app.market.steam.SolreLin
import app.trade.contract.BuyContract
import order.OrderMode
import order.RentType
import app.trade.state.PayStateBasicData
import app.trade.state.PayStep
import app.trade.state.SingleRentStateData
import app.util.parseDouble
import com.netease.ps.sly.candy.view.ProgressButton
import kotlinx.coroutines.CoroutineScope
import pay.internal.PayImpl

/**
 * 租赁支付流程
 */
suspend fun onRentClick(
    price: String,
    days: String,
    daysNumber: String,
    depositPrice: String?,
    activity: BuffActivity,
    context: Context,
    coroutineScope: CoroutineScope,
    goodsName: String,
    rentType: RentType,
    payCallback: ActivityLaunchable,
    goodsId: String,
    buyButton: ProgressButton,
    tradePage: TradePage,
    message: String?,
    preferredDay: Int?,
    goods: Goods?,
    billOrderId: String,
    sellOrderId: String,
    requester: BuyContract,
    title: String?
) {
    // 1. 构建支付状态基础数据
    val goodsPrice =
        price.parseDouble() + days.parseDouble() * daysNumber.parseDouble() + depositPrice.parseDouble()
    // The price is the parsed price plus days times daysNumber plus depositPrice, passed on as a
    // Double string. For example, "100", "3", "5" and "2" give 100 + 3 × 5 + 2 = 117.0, passed on
    // as "117.0".
    val stateBasicData = PayStateBasicData(
        lifeHost = PayLifeHost.from(activity),
        context = context,
        scope = coroutineScope,
        price = goodsPrice.toString(),
        gameId = goodsName,
        scene = when (rentType) {
            // The scene follows the rent type: RENT_NEW maps to the RENT_IN scene and RENT_RENEW
            // to the RENT_RENEW scene.
            RentType.RENT_NEW -> PayScene.RENT_IN
            RentType.RENT_RENEW -> PayScene.RENT_RENEW
        },
        launcher = payCallback,
    )
    // New rentals follow the Steam setting from SolreLin. Renewals turn the flag off and are the
    // only case that sets the order title, which may be null.
    when (rentType) {
        RentType.RENT_NEW -> {
            stateBasicData.payFlowActive = SolreLin.isEnabled()
        }

        RentType.RENT_RENEW -> {
            stateBasicData.payFlowActive = false
            stateBasicData.orderTitle = title
        }
    }
    // Arguments are passed under other names: price becomes the deposit, daysNumber the unit
    // price, days the rental days, depositPrice the information fee, message the rent order id,
    // preferredDay the extra days and billOrderId the goods name. Rentals always use MANUAL_P2P.
    val state = SingleRentStateData(
        basicData = stateBasicData,
        goodsId = goodsId,
        buyButton = buyButton,
        tradePage = tradePage,
        rentDepositPrice = price,
        rentUnitPrice = daysNumber,
        rentalDays = days,
        rentInformationFee = depositPrice,
        rentType = rentType,
        rentOrderId = message,
        rentDelayDay = preferredDay,
        goods = goods,
        orderMode = OrderMode.MANUAL_P2P,
        sellOrderId = sellOrderId,
        goodsName = billOrderId,
        buyContract = requester,
    )
    // The flow starts at PayStep.INIT with the rent state, like the other payment entry points.
    PayImpl.continuePayFlow(PayStep.INIT, state)
}
