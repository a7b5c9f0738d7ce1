/*
 * Requests one page of a game's trending goods leaderboard with a GET. The query carries sort
 * direction, board type, an optional period, page numbers and any extra filters. The cache max age
 * is overridden to timeoutMs, so a cached copy of this request counts as fresh for 120000 ms.
 */
package app.market.request

import app.endpoints.ApiEndpoints
import app.listing.router.TrendingBoardType
import com.netease.buff.core.network.GameApiRequest
import com.netease.buff.market.network.response.TrendingGoodsV2Response
import http.NameValuePair
import java.util.ArrayList

class TrendingGoodsRequest(
    game: String,
    period: String?,
    filters: Map<String, String> = emptyMap(),
    reverse: TrendingBoardType.SortOrder = TrendingBoardType.SortOrder.RISING,
    board: TrendingBoardType.BoardType,
    page: Int,
    pageSize: Int
) : GameApiRequest<TrendingGoodsV2Response>(
    method = Method.GET,
    url = ApiEndpoints.goodsPriceIncrLeaderboardV2(),
    params = params(game, period, filters, reverse, board, page, pageSize),
    gameId = game
) {
    /**
     * 120000 ms is two minutes. In this class it is read only by cacheMaxAgeMillis.
     */
    val timeoutMs = 120000L

    override val cacheMaxAgeMillis: Long
        get() = timeoutMs

    companion object {
        private fun params(
            game: String,
            period: String?,
            filters: Map<String, String>,
            reverse: TrendingBoardType.SortOrder,
            board: TrendingBoardType.BoardType,
            page: Int,
            pageSize: Int
        ): Array<NameValuePair> {
            // Filters come first, then reverse, board_type, period (when present), page_num and
            // page_size. A filter using one of those names is sent twice.
            return ArrayList<NameValuePair>().apply {
                filters.entries.forEach {
                    this.add(NameValuePair(it.key, it.value))
                }
                this.add(NameValuePair("reverse", reverse.getQueryValue()))
                this.add(NameValuePair("board_type", board.getTypeValue()))
                // Null and "" are skipped, but "  " is sent. The !! cannot throw because of this
                // check.
                if (period.isNullOrEmpty().not()) {
                    this.add(NameValuePair("period", period!!))
                }
                this.add(NameValuePair("page_num", page))
                this.add(NameValuePair("page_size", pageSize))
            }.toTypedArray()
        }
    }
}
