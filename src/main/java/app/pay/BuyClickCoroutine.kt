/*
 * Starts a single purchase payment. It builds the basic pay data, derives the pay flow flag from
 * the order mode, remark and Steam setting, and wraps everything in a SingleBuyStateData that
 * PayImpl runs from PayStep.INIT. Several arguments are stored under other names: billOrderId as
 * sellOrderId, auctionId as goodsName, disableSteam as isAuctionBuy and bundleBuyId as
 * auctionBillOrderId.
 */
package app.pay

import android.content.Context
import com.netease.buff.core.BuffActivity
import com.netease.buff.market.model.Goods
import com.netease.ps.sparrow.activity.ActivityLaunchable
import app.market.steam.SolreLin
import app.trade.contract.BuyContract
import order.OrderMode
import app.trade.state.PayStateBasicData
import app.trade.state.PayStep
import app.trade.state.SingleBuyStateData
import com.netease.ps.sly.candy.view.ProgressButton
import kotlinx.coroutines.CoroutineScope
import pay.internal.PayImpl

/**
 * 购买支付流程
 */
suspend fun onBuyClick(
    activity: BuffActivity,
    context: Context,
    coroutineScope: CoroutineScope,
    goodsPrice: String,
    goodsName: String,
    payCallback: ActivityLaunchable,
    goodsId: String,
    buyButton: ProgressButton,
    tradePage: TradePage,
    goods: Goods?,
    orderMode: OrderMode,
    billOrderId: String,
    auctionId: String,
    requester: BuyContract,
    disableSteam: Boolean,
    bundleBuyId: String?,
    remark: String?
) {
    // 1. 构建支付状态基础数据
    val stateBasicData = PayStateBasicData(
        lifeHost = PayLifeHost.from(activity),
        context = context,
        scope = coroutineScope,
        price = goodsPrice,
        gameId = goodsName,
        scene = PayScene.BUY_ITEM,
        launcher = payCallback,
    )
    // 2. 根据订单模式决定是否启用 Pay Steam
    val patchBillStateEnabled = when (orderMode) {
        // 自动发货商品不启用 Pay Steam
        OrderMode.AUTO -> false
        // Manual, P2P and package orders follow the Steam setting, except when Steam is disabled
        // and a remark is given. For example, disableSteam = true with a null or empty remark
        // still uses SolreLin.isEnabled().
        OrderMode.MANUAL, OrderMode.MANUAL_P2P, OrderMode.PACKAGE ->
            if (disableSteam && !remark.isNullOrEmpty()) {
                // For example, disableSteam = true with remark "abc" gives false without
                // consulting SolreLin.
                false
            } else {
                // 是否启用 Steam 支付
                SolreLin.isEnabled()
            }
    }
    // Because the when yields a value, it has to cover every order mode, so a new OrderMode
    // constant must be handled there before this compiles. The flag is written onto the already
    // built basic data before that data is wrapped and passed to PayImpl.
    stateBasicData.payFlowActive = patchBillStateEnabled
    // 3. 构建购买状态数据
    val billStateData = SingleBuyStateData(
        basicData = stateBasicData,
        goodsId = goodsId,
        buyButton = buyButton,
        tradePage = tradePage,
        goods = goods,
        orderMode = orderMode,
        sellOrderId = billOrderId,
        goodsName = auctionId,
        buyContract = requester,
        isAuctionBuy = disableSteam,
        auctionBillOrderId = bundleBuyId,
    )
    // 4. 调用支付接口
    PayImpl.continuePayFlow(PayStep.INIT, billStateData)
}
