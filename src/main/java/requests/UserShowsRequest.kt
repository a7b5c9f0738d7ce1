package requests

import com.netease.buff.core.ApiUrlBuilder
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.usershow.network.response.UserShowListResponse
import http.NameValuePair

/**
 * One page ([startPage], of [pageSize]) of the user shows of the game [gameId]: about the goods
 * [goodsIds] when given, published by [owner] when given, narrowed to [keyword] and sorted by
 * [featured] (a sort key). [footerParams] are the list's extra filters, sent as they are.
 */
class UserShowsRequest(
    goodsIds: List<String?>? = null,
    startPage: Int,
    pageSize: Int,
    keyword: String? = null,
    featured: String? = null,
    footerParams: Map<String, String>? = null,
    gameId: String,
    owner: String? = null
) : ApiRequest<UserShowListResponse>(
    Method.GET,
    ApiUrlBuilder.buildUrl("/api/user_show/"),
    (listOfNotNull(
        NameValuePair("game", gameId),
        NameValuePair("page_num", startPage),
        NameValuePair("page_size", pageSize),
        goodsIds?.filterNotNull()?.takeIf { it.isNotEmpty() }?.let { NameValuePair("goods_id", it.joinToString(",")) },
        owner?.takeIf { it.isNotBlank() }?.let { NameValuePair("user_id", it) },
        keyword?.takeIf { it.isNotBlank() }?.let { NameValuePair("search", it) },
        featured?.let { NameValuePair("sort_by", it) }
    ) + footerParams.orEmpty().map { (key, value) -> NameValuePair(key, value) }).toTypedArray()
)
