package requests

import com.netease.buff.core.ApiUrlBuilder
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import http.NameValuePair

/** Tells the server that the user-show list of the goods [goodsId] of the game [gameId] was opened. */
class UserShowGoodsRequest(gameId: String, goodsId: String?) : ApiRequest<BasicJsonResponse>(
    Method.GET,
    ApiUrlBuilder.buildUrl("/api/user_show/goods"),
    listOfNotNull(
        NameValuePair("game", gameId),
        goodsId?.let { NameValuePair("goods_id", it) }
    ).toTypedArray()
)
