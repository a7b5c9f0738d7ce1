/*
 * Builds a GET for banners under an explicitly given game, passing the new-banner flag through
 * unchanged as "use_new_banner".
 */
package news.request

import app.news.NewsUrls
import com.netease.buff.core.network.GameApiRequest
import com.netease.buff.news.network.response.BannersResponse
import http.NameValuePair

class BannersRequest(val gameId: String, useNewBanner: String) : GameApiRequest<BannersResponse>(Method.GET, url = NewsUrls.bannerUrl(), params = arrayOf(NameValuePair("use_new_banner", useNewBanner)),
        explicitGameName = gameId) {
    companion object {

    }

    /**
     * 3 × 60 × 1000 = 180,000 ms, so this request's cacheMaxAgeMillis is three minutes.
     */
    override val cacheMaxAgeMillis: Long = 3 * 60 * 1000

}
