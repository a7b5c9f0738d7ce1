/*
 * GET request to orderTags for one game. Its parameters come from the companion's buildParams, and
 * its responses may be cached for one hour through cacheMaxAgeMillis.
 */
package request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.GameApiRequest
import com.netease.buff.market.search.network.response.TagSearchResponse
import http.NameValuePair

class TagSearchRequest(
    val gameId: String,
    val filters: Map<String, String>,
    val page: Int,
    val pageSize: Int? = 60,
    val addCategoryTag: Boolean = false,
    val ids: List<String> = listOf()
) : GameApiRequest<TagSearchResponse>(
    Method.GET,
    ApiEndpoints.orderTags(),
    ParamsBuilder.buildParams(
        filters = filters,
        page = page,
        pageSize = pageSize,
        addCategoryTag = addCategoryTag,
        ids = ids
    ),
    null,
    null,
    gameId
) {
    /**
     * 60 × 60 × 1000 = 3,600,000 ms.
     */
    private val cacheDurationMillis = 60L * 60 * 1000  // 缓存 1 小时

    /**
     * A companion function is used because supertype constructor arguments cannot read instance
     * members.
     */
    companion object ParamsBuilder {
        // 独立的参数构造函数
        private fun buildParams(
            filters: Map<String, String>,
            page: Int,
            pageSize: Int?,
            addCategoryTag: Boolean,
            ids: List<String>
        ): Array<NameValuePair> {
            // Order: page_num, then page_size unless null (default 60), each filter pair,
            // add_category_tag always, and tag_ids when ids is non-empty.
            val paramsList = mutableListOf<NameValuePair>()

            // 添加页面参数
            paramsList.add(NameValuePair("page_num", page))
            pageSize?.let {
                paramsList.add(NameValuePair("page_size", it.toString()))
            }

            // 添加筛选条件
            filters.forEach { (key, value) ->
                paramsList.add(NameValuePair(key, value))
            }

            // 添加分类标签开关
            paramsList.add(NameValuePair("add_category_tag", addCategoryTag.toString()))

            // 添加ID列表
            if (ids.isNotEmpty()) {
                // E.g. ids [3, 8] gives tag_ids=3,8; page 2 with defaults also sends page_size=60
                // and add_category_tag=false.
                paramsList.add(NameValuePair("tag_ids", ids.joinToString(",")))
            }

            return paramsList.toTypedArray()
        }
    }

    override val cacheMaxAgeMillis: Long get() = cacheDurationMillis
}
