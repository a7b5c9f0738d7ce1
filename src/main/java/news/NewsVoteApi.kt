/*
 * Gives the news vote URL, which ApiUrlBuilder rebuilds on every read.
 */
package news

import com.netease.buff.core.ApiUrlBuilder

object NewsVoteApi {
    val voteUrl: String
        get() = ApiUrlBuilder.buildUrl("/api/news/vote")
}
