package listing

import android.content.res.Resources
import auction.AuctionListingItem
import auction.InputErrorType
import auction.InputValidResult
import com.netease.buff.userCenter.model.Coupon
import order.OrderMode
import origin.OriginPage

/** What a row of the auction listing page reads from its page, and tells it. */
interface ItemViewContract {
    /** The fee-discount coupons the user may pick. */
    val coupons: List<Coupon>

    /** Whether the rows are stacked (coupons are not offered on stacked rows). */
    val isOwner: Boolean

    /** The coupons already picked for the page's items. */
    val couponIds: List<String>

    val orderMode: OrderMode

    val originPage: OriginPage

    /** The rows of the page, in order. */
    val auctionListingItems: List<AuctionListingItem>

    fun onStartingPriceChanged(startingPrice: Double)

    /** The coupon line of [item] was tapped. */
    fun onCouponClick(item: AuctionListingItem)

    /** Checks the input of [item] for [errorType]; null when nothing is to be said. */
    fun validate(item: AuctionListingItem, resources: Resources, errorType: InputErrorType): InputValidResult?
}
