/*
 * Holds the pay flow's data for listing assets at auction: goods, end time in seconds, deposit,
 * starting and optional buyout prices, optional coupon, button and contract.
 */
package app.trade.state

import com.netease.buff.market.model.auction.AuctionListingAsset
import com.netease.ps.sly.candy.view.ProgressButton
import app.trade.contract.AuctionListingContract

data class AuctionListingState(
    override val basicData: PayStateBasicData,
    val button: ProgressButton,
    val goodsId: String,
    val endTimeSeconds: Long,
    val depositPrice: Double,
    val startingPrice: Double,
    val buyoutPrice: Double?,
    val couponId: String?,
    val assets: List<AuctionListingAsset>,
    val contract: AuctionListingContract
) : PayStateData
