package com.netease.buff.usershow.network.response

import api.BaseResponse
import com.netease.buff.market.model.BasicUser
import com.netease.buff.market.model.Goods
import com.netease.buff.usershow.network.model.DisplayUserShowItem
import com.netease.buff.usershow.network.model.UserShowItem
import com.squareup.moshi.Json

/** One page of the user shows the user viewed, with the goods and authors they refer to. */
data class BrowsedUserShowsResponse(@Json(name = "data") val data: Data) : BaseResponse() {

    data class Data(
        @Json(name = "items") val items: List<UserShowItem> = emptyList(),
        @Json(name = "page_num") val pageNum: Int = 1,
        @Json(name = "total_page") val totalPage: Int = 1,
        @Json(name = "total_count") val totalCount: Int = 0,
        @Json(name = "goods_infos") val goodsInfos: Map<String, Goods> = emptyMap(),
        @Json(name = "user_infos") val users: Map<String, BasicUser> = emptyMap()
    ) {
        /** The shows as the list shows them, built once. */
        @Transient
        val displayItems: List<DisplayUserShowItem> = items.map { DisplayUserShowItem(it) }

        /** True while pages after this one remain. */
        val hasMore: Boolean get() = pageNum < totalPage
    }
}
