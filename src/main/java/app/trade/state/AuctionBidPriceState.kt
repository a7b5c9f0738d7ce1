/*
 * Holds the pay flow's data for an auction bid: auction, bid price, optional coupon, progress
 * button and result contract.
 */
package app.trade.state

import com.netease.ps.sly.candy.view.ProgressButton
import app.trade.contract.AuctionBidContract

data class AuctionBidPriceState(
    override val basicData: PayStateBasicData,
    val button: ProgressButton,
    val auctionOrderId: String,
    val bidPrice: Double,
    val couponId: String? = null,
    val contract: AuctionBidContract,
    val isContinuePay: Boolean = false
) : PayStateData
