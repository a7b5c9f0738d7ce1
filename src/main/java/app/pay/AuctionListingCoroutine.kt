/*
 * Starts the auction listing payment. The activity serves as the lifecycle host, context, scope
 * and launcher, and the deposit is formatted as the price. The basic pay data is then wrapped with
 * the listing details in an AuctionListingState, which PayImpl runs from PayStep.INIT. The years
 * argument is passed on as couponId.
 */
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
    years: String?,
    assets: List<AuctionListingAsset>,
    handler: AuctionListingContract,
    title: String?
) {
    // 1. 构建支付状态基础数据
    val stateBasicData = PayStateBasicData(
        lifeHost = PayLifeHost.from(activity),
        context = activity,
        scope = activity,
        price = depositPrice.formatPrice(),
        gameId = goodsName,
        scene = PayScene.AUCTION_LISTING,
        launcher = activity,
    )
    // The title is set after the basic data is built and may be null.
    stateBasicData.orderTitle = title
    // Auction listings always turn the pay flow flag off, with no Steam check.
    stateBasicData.payFlowActive = false
    // 2. 构建拍卖挂售状态数据
    val state = AuctionListingState(
        basicData = stateBasicData,
        button = actionButton,
        goodsId = goodsId,
        couponId = years,
        depositPrice = depositPrice,
        startingPrice = startPrice,
        buyoutPrice = buyNowPrice,
        endTimeSeconds = endTime,
        assets = assets,
        contract = handler,
    )
    // 3. 调用支付接口
    PayImpl.continuePayFlow(PayStep.INIT, state)
}
