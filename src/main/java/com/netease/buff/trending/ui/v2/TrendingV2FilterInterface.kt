package com.netease.buff.trending.ui.v2

import app.listing.router.TrendingBoardType
import com.netease.buff.trending.network.response.TrendingGoodsPeriodsResponse

/**
 * A trending page that follows the period chosen for each board and the filters of the filter
 * bar above it.
 */
interface TrendingV2FilterInterface {
    /** The chosen period of each board (null: none yet) and the filter values (null: none). */
    fun updatePeriods(periods: Map<TrendingBoardType.BoardType, TrendingGoodsPeriodsResponse.Period?>, extras: Map<String, String>?)
}
