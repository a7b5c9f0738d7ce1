package usershow

import com.netease.buff.core.ApiUrlBuilder
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.usershow.network.response.UserShowCategoriesResponse
import http.NameValuePair

/** The categories a user show of the game [game] can be filed under; with [goodsId], that goods' attributes too. */
class UserShowCategoriesRequest(game: String, goodsId: String?) : ApiRequest<UserShowCategoriesResponse>(
    method = Method.GET,
    url = ApiUrlBuilder.buildUrl("/api/user_show/categories"),
    params = listOfNotNull(NameValuePair("game", game), goodsId?.let { NameValuePair("goods_id", it) }).toTypedArray()
)
