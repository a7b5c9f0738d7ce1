package app.market.request

import app.listing.router.ProfileRouter
import com.netease.buff.core.ApiUrlBuilder
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.market.network.response.UserProfileResponse
import http.NameValuePair

/**
 * A user's profile for their page: who they are, their shop's stats and the tabs they hide.
 * [homeType] names the side the page leads with; [steamId] picks one of the user's Steam accounts.
 */
class UserProfileRequest(
    userId: String,
    gameId: String,
    homeType: ProfileRouter.ProfileKind? = null,
    steamId: String? = null
) : ApiRequest<UserProfileResponse>(
    Method.GET,
    ApiUrlBuilder.url("/api/market/shop/$userId/info"),
    listOfNotNull(
        NameValuePair("game", gameId),
        homeType?.let { NameValuePair("home_type", it.value) },
        steamId?.let { NameValuePair("steamid", it) }
    ).toTypedArray()
)
