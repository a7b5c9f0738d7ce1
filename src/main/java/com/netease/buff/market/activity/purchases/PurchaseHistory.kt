package com.netease.buff.market.activity.purchases

/** The user's order history as a buyer, including rentals. */
class PurchaseHistory {

    /** What a history query asks for. */
    class Query {
        /** Which history: bought goods, rented-in goods or rented-out goods. */
        enum class Mode {
            BUY, RENT_IN, RENT_OUT
        }
    }
}
