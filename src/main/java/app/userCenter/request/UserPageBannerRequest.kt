/*
 * Fetches the invitation banner for the user page and reports a cache max age of 1000 * 60 = 60000
 * milliseconds.
 */
package app.userCenter.request

import com.netease.buff.core.network.ApiRequest
import com.netease.buff.userCenter.network.response.UserPageBannerResponse
import app.endpoints.ApiEndpoints

class UserPageBannerRequest: ApiRequest<UserPageBannerResponse>(
    Method.GET,
    ApiEndpoints.invitationBanner()
) {

    private val cacheDurationMillis: Long = 1000 * 60

    override val cacheMaxAgeMillis: Long get() {
        return cacheDurationMillis
    }

}
