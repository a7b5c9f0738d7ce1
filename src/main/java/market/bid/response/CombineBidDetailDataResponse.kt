/*
 * Adapts a bid detail list and its server-supplied page info to the Pageable interface, exposing
 * data as items.
 */
package market.bid.response

import api.BaseResponse
import app.paging.PageInfo
import model.BidDetailItem

data class CombineBidDetailDataResponse(
    val data: List<BidDetailItem>,
    override val pageInfo: PageInfo,
) : BaseResponse(),
    PageInfo.Pageable<BidDetailItem> {
    override val items: List<BidDetailItem>
        get() = data

    override fun hasMore(): Boolean {
        return true
    }
}
