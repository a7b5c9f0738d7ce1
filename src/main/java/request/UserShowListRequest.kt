package request

import com.netease.buff.core.ApiUrlBuilder
import com.netease.buff.core.network.GameApiRequest
import com.netease.buff.usershow.network.response.UserShowListResponse
import http.NameValuePair

/**
 * One page of the user shows of the current game, narrowed to [query] and to the tag [kind] (or the
 * tags [selectedTagIds]); [recommend] = 1 asks for recommended shows only.
 */
class UserShowListRequest(
    query: String? = null,
    page: Int,
    userShowPageSize: Int,
    kind: String? = null,
    recommend: Int? = null,
    selectedTagIds: List<String>? = null,
    tonDraw: Boolean = false
) : GameApiRequest<UserShowListResponse>(
    Method.GET,
    ApiUrlBuilder.buildUrl("/api/user_show/"),
    listOfNotNull(
        NameValuePair("page_num", page),
        NameValuePair("page_size", userShowPageSize),
        query?.takeIf { it.isNotBlank() }?.let { NameValuePair("search", it) },
        kind?.takeIf { it.isNotBlank() }?.let { NameValuePair("kind", it) },
        recommend?.let { NameValuePair("recommend", it) },
        selectedTagIds?.takeIf { it.isNotEmpty() }?.let { NameValuePair("tag_ids", it.joinToString(",")) },
        NameValuePair("ton_draw", if (tonDraw) 1 else 0).takeIf { tonDraw }
    ).toTypedArray()
) {

    /** The list loads this page as is, without first showing a cached one. */
    var directPageLoad: Boolean = false
}
