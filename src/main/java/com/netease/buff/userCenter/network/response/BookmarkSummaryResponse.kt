package com.netease.buff.userCenter.network.response

import api.BaseResponse
import com.squareup.moshi.Json

/**
 * How many things of each kind the user bookmarked. The last valid answer is kept in [cached]
 * for the user centre's counter.
 */
data class BookmarkSummaryResponse(@Json(name = "data") val data: Data) : BaseResponse() {

    data class Data(
        @Json(name = "goods_count") val goodsCount: Int = 0,
        @Json(name = "user_show_count") val userShowCount: Int = 0,
        @Json(name = "sell_order_count") val sellOrderCount: Int = 0,
        @Json(name = "buy_order_count") val buyOrderCount: Int = 0,
        @Json(name = "article_count") val articleCount: Int = 0,
        @Json(name = "seller_count") val sellerCount: Int = 0
    ) {
        /** All bookmarks together. */
        val count: Int
            get() = goodsCount + userShowCount + sellOrderCount + buyOrderCount + articleCount + sellerCount
    }

    override fun isValid(): Boolean {
        cached = data
        return true
    }

    companion object {
        /** The counts of the last valid answer; null until one came. */
        @Volatile
        var cached: Data? = null
            private set
    }
}
