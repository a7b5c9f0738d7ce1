/*
 * Fetches one article's details by id from the v3 article URL, with no cache override.
 */
package news.request

import app.news.NewsUrls
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.news.network.response.NewsDetailResponse

internal class NewsDetailRequest(id: String) : ApiRequest<NewsDetailResponse>(Method.GET, NewsUrls.articleV3Url(id))
