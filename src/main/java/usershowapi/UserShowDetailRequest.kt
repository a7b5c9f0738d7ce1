package usershowapi

import api.BaseResponse
import com.netease.buff.core.ApiUrlBuilder
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.market.model.BasicUser
import com.netease.buff.market.model.Goods
import com.netease.buff.usershow.network.model.UserShowItem
import com.squareup.moshi.Json
import http.NameValuePair

/** The user show [userShowId] of the game [gameId], with the goods and users it names. */
class UserShowDetailRequest(userShowId: String, gameId: String) : ApiRequest<UserShowDetailRequest.UserShowDetailResponse>(
    Method.GET,
    ApiUrlBuilder.buildUrl("/api/user_show/detail"),
    arrayOf(NameValuePair("id", userShowId), NameValuePair("game", gameId))
) {

    /** The user show [userShowId] of the current game. */
    constructor(userShowId: String) : this(userShowId, PersistentConfig.currentGame)

    /** The answer: the show as the only item (none when it is gone), its goods and its users by id. */
    data class UserShowDetailResponse(@Json(name = "data") val data: Data) : BaseResponse() {

        data class Data(
            @Json(name = "items") val items: List<UserShowItem> = emptyList(),
            @Json(name = "goods_infos") val goodsInfos: Map<String, Goods> = emptyMap(),
            @Json(name = "users") val users: Map<String, BasicUser> = emptyMap()
        )
    }
}
