/*
 * Holds the seller's mutable inputs for one auction listing; only depositPrice has no default, so
 * it must be supplied when the object is built.
 */
package auction

import com.netease.buff.fast_auction.ui.view.ClosingTimeWheelPickerView

data class AuctionListingInputData(

    /**
     * 起拍价
     */
    var startingPrice: Double? = null,

    /**
     * 一口价
     */
    var buyoutPrice: Double? = null,

    var closingTimeMills: Long? = null,

    /**
     * 保证金+手续费
     */
    var depositPrice: Double,

    /**
     * 选中的费用减免券id
     */
    var feeDiscountCouponId: String? = null,

    var closingTimeSelectedItem: ClosingTimeWheelPickerView.Item? = null,
)
