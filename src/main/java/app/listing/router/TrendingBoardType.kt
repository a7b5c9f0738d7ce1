package app.listing.router

import com.netease.buff.R

/**
 * The boards of the trending page and the order a price board is sorted in, with the values the
 * leaderboard request sends for them.
 */
object TrendingBoardType {

    /** A board: most traded ([HOT]), biggest price move ([PRICE]) or most deals ([DEAL]). */
    enum class BoardType(private val typeValue: String, val titleResId: Int) {
        HOT("hot", R.string.trending_board_hot),
        PRICE("price", R.string.trending_board_price),
        DEAL("deal", R.string.trending_board_deal);

        /** The `board_type` query value. */
        fun getTypeValue(): String = typeValue
    }

    /** Rising prices first, or dropping prices first (the request's `reverse`). */
    enum class SortOrder(private val queryValue: String, val titleResId: Int) {
        RISING("false", R.string.trending_board_rising),
        DROPPING("true", R.string.trending_board_dropping);

        /** The `reverse` query value. */
        fun getQueryValue(): String = queryValue
    }
}
