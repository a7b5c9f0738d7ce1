package contract

import com.netease.buff.widget.web.model.WebAuctionBidPriceInfo

/**
 * What the item page's pager lends each page's holder: which page is on screen, and the auction
 * bids the pages' web views have reported, kept by auction order id so that a page bound again
 * finds its bid.
 */
interface ViewHolderContract {

    /** The position of the page on screen. */
    val currentPosition: Int

    /** Keeps [info] as the bid of the auction order [id]. */
    fun updateBid(id: String, info: WebAuctionBidPriceInfo)

    /** The bid kept for the auction order [id], or null. */
    fun getBid(id: String): WebAuctionBidPriceInfo?

    /** Forgets the bid of the auction order [id]. */
    fun removeBid(id: String)
}
