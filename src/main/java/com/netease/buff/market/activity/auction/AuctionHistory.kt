package com.netease.buff.market.activity.auction

/** The auction history pages of the user. */
object AuctionHistory {

    /** Auctions the user bids on and that still run, those that ended, and the user's own. */
    enum class AuctionType {
        BIDING,
        BID_END,
        SELL
    }
}
