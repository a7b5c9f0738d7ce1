/*
 * Forwards auction web page events to a goods detail holder. Page info updates the holder only
 * when it is the current page, then reloads the item. Bid price updates go to the view holder
 * contract and then to the holder.
 */
package app.goodsdetail

import com.netease.buff.core.view.ToolbarView
import com.netease.buff.widget.view.WebViewClients
import com.netease.buff.widget.web.model.WebAuctionBidPriceInfo
import com.netease.buff.widget.web.model.WebPageInfo

internal class WebAuctionBidPriceListener(private val holder: GoodsDetailViewHolder, view: ToolbarView) : WebViewClients.AuctionBase(view, false, false) {

    override fun onPageInfoUpdated(webPageInfo: WebPageInfo) {
        super.onPageInfoUpdated(webPageInfo)

        // Off-screen holders get null, so only the visible page keeps web page info.
        if (holder.dataPosition == holder.viewHolderContract.currentPosition) {
            holder.updatePageInfo(webPageInfo)
        } else {
            holder.updatePageInfo(null)
        }
        holder.loadItem(holder.item, false)
    }

    override fun onBidPriceUpdated(webAuctionBidPriceInfo: WebAuctionBidPriceInfo) {
        super.onBidPriceUpdated(webAuctionBidPriceInfo)

        // The contract is updated by bid id before the holder receives the same info.
        holder.viewHolderContract.updateBid(webAuctionBidPriceInfo.id, webAuctionBidPriceInfo)
        holder.dispatchBidPriceInfo(webAuctionBidPriceInfo)
    }
}
