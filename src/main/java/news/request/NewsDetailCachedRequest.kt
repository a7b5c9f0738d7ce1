/*
 * Fetches one article's details by id, setting cacheMaxAgeMillis to 10 × 60 × 1000 = 600,000 ms,
 * which is ten minutes.
 */
package news.request

import app.news.NewsUrls
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.news.network.response.NewsDetailResponse

internal class NewsDetailCachedRequest(id: String) : ApiRequest<NewsDetailResponse>(Method.GET, NewsUrls.articleUrl(id)) {
    override val cacheMaxAgeMillis: Long = 10 * 60 * 1000
}
