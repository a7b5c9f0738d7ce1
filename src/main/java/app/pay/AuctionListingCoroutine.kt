package app.pay

import com.netease.buff.core.BuffActivity
import com.netease.buff.market.model.auction.AuctionListingAsset
import com.netease.ps.sly.candy.view.ProgressButton
import app.trade.contract.AuctionListingContract
import app.trade.state.AuctionListingState
import app.trade.state.PayStateBasicData
import app.trade.state.PayStep
import extensions.formatPrice
import pay.internal.PayImpl

/**
 * 拍卖挂售支付流程
 */
suspend fun onAuctionListing(
    activity: BuffActivity,
    depositPrice: Double,
    goodsName: String,
    actionButton: ProgressButton,
    goodsId: String,
    endTime: Long,
    startPrice: Double,
    buyNowPrice: Double?,
    years: String,
    assets: List<AuctionListingAsset>,
    handler: AuctionListingContract,
    title: String
) {
    // 1. 构建支付状态基础数据
    val stateBasicData = PayStateBasicData(
        lifecycleHost = LifecycleHost.from(activity),
        context = activity,
        coroutineScope = activity,
        goodsPrice = depositPrice.formatPrice(),
        goodsName = goodsName,
        payScene = PayScene.AUCTION_LISTING,
        payCallback = activity,
    )
    // The amount shown as the goods price is the formatted deposit, not the start or buy-now
    // price, which only go into the state.
    stateBasicData.setOrderTitle(title)
    // Auction listing never activates the pay flow, whatever the Steam setting. The title and flag
    // are set before the state is built and the flow starts.
    stateBasicData.setPayFlowActive(false)
    // 2. 构建拍卖挂售状态数据
    val state = AuctionListingState(
        stateBasicData = stateBasicData,
        actionButton = actionButton,
        goodsId = goodsId,
        years = years,
        depositPrice = depositPrice,
        startPrice = startPrice,
        buyNowPrice = buyNowPrice,
        endTime = endTime,
        assets = assets,
        handler = handler,
    )
    // 3. 调用支付接口
    PayImpl.continuePayFlow(PayStep.INIT, state)
}
