package com.netease.buff.discovery.finder.model

import com.netease.buff.discovery.match.model.Match
import com.netease.buff.news.model.Author
import com.netease.buff.news.model.BuffNews
import com.netease.buff.news.model.News
import com.netease.buff.tradeUpContract.model.TradeUpContractItem
import com.netease.buff.usershow.network.model.DisplayUserShowItem
import com.netease.buff.usershow.network.model.UserShowItem
import com.squareup.moshi.Json

/**
 * A row of the discovery feed. [typeValue] says which of the contents it carries: an article, a
 * snippet, a row of authors, of trade-up contracts, of user shows, or of matches.
 */
data class DiscoveryFinderItem(
    @Json(name = "type") val typeValue: String,
    @Json(name = "article") val article: News? = null,
    @Json(name = "snippet") val snippet: News? = null,
    @Json(name = "authors") val authors: List<Author> = emptyList(),
    @Json(name = "contracts") val contracts: List<TradeUpContractItem> = emptyList(),
    @Json(name = "user_shows") val userShows: List<UserShowItem> = emptyList(),
    @Json(name = "matches") val matches: List<Match> = emptyList()
) {
    /** The row's kind; null for kinds this version does not know. */
    val type: FinderItemType? get() = FinderItemType.from(typeValue)

    /** The article or snippet as the lists show it. */
    @Transient
    val news: BuffNews? = (article ?: snippet)?.toBuffNews()

    /** The user shows as the banner shows them. */
    val bannerData: List<DisplayUserShowItem> get() = userShows.map { DisplayUserShowItem(it) }
}
