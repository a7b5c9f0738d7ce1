/*
 * Presents an auction listing list as one complete page, deriving its page info from the list size
 * and reporting no further pages.
 */
package market.bid.response

import api.BaseResponse
import app.paging.PageInfo
import auction.AuctionListingItem

data class WrapTortaNorResponse(
    val data: List<AuctionListingItem>,
) : BaseResponse(),
    PageInfo.Pageable<AuctionListingItem> {
    override val items: List<AuctionListingItem>
        get() = data
    /**
     * Rebuilt on each read from the current size; for 5 items this gives PageInfo(5, 1, 5).
     */
    override val pageInfo: PageInfo
        get() = PageInfo(data.size, 1, data.size)

    override fun hasMore(): Boolean {
        return false
    }
}
