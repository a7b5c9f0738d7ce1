/*
 * Builds the GET request for one page of a game's goods ranking. The companion's params turns the
 * arguments into query pairs in a fixed order, filters first, and the game is passed to
 * GameApiRequest as gameId.
 */
package com.netease.buff.trending.network.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.GameApiRequest
import com.netease.buff.market.network.response.TrendingGoodsV2Response
import http.NameValuePair
import requests.TrendingValues.TrendingValueType

/**
 * A page of the goods of [game] ranked by their price move of [type] over [period], narrowed by
 * [filters] and [searchText].
 */
class TrendingGoodsRankingRequest(
    game: String,
    type: TrendingValueType,
    period: String?,
    filters: Map<String, String>,
    searchText: String?,
    page: Int,
    pageSize: Int
) : GameApiRequest<TrendingGoodsV2Response>(
    Method.GET,
    ApiEndpoints.goodsRanking(),
    params(type, period, filters, searchText, page, pageSize),
    gameId = game
) {
    companion object {
        private fun params(
            type: TrendingValueType, period: String?, filters: Map<String, String>, searchText: String?, page: Int, pageSize: Int
        ): Array<NameValuePair> = ArrayList<NameValuePair>().apply {
            // Filters are added first, so a filter whose key matches a later pair such as "type"
            // is sent alongside that pair rather than replaced.
            filters.forEach { (key, value) -> add(NameValuePair(key, value)) }
            add(NameValuePair("type", type.value))
            // A null or empty period is left out, but a blank one such as " " is still sent;
            // searchText, by contrast, is dropped when blank.
            if (!period.isNullOrEmpty()) add(NameValuePair("period", period))
            if (!searchText.isNullOrBlank()) add(NameValuePair("search", searchText))
            // Page number and page size are passed as given, with no bounds check.
            add(NameValuePair("page_num", page))
            add(NameValuePair("page_size", pageSize))
        }.toTypedArray()
    }
}
