package sell

import app.sell2.SellingData
import auction.AuctionSellingItem
import com.netease.buff.userCenter.model.Coupon
import order.OrderMode
import origin.OriginPage

/**
 * What the auction listing page works on, taken from the selling screen's [data]
 * (`ListingCreationRouter.sellingData`): the items, the fee-discount coupons the user may pick,
 * the trade mode and the page the items came from.
 */
class ListingArgs(private val data: SellingData) {

    /** The items to put up for auction (set by [prepare]). */
    var items: List<AuctionSellingItem> = emptyList()
        private set

    val coupons: List<Coupon> get() = data.coupons

    val orderMode: OrderMode get() = data.mode

    val game: String get() = data.game

    val originPage: OriginPage
        get() = when (data.source) {
            ListingSource.STORE -> OriginPage.STORE
            ListingSource.BACKPACK -> OriginPage.BACKPACK
            ListingSource.INVENTORY -> OriginPage.INVENTORY
        }

    /** Builds [items] from the selling screen's items. */
    fun prepare() {
        items = data.items.map { AuctionSellingItem.from(it) }
    }
}
