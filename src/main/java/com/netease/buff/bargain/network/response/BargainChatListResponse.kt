/*
 * Data is the decoded body, and pageInfo and items serve it to a pager as PageInfo.Pageable, with
 * items linking each chat to its goods and users on every read.
 */
package com.netease.buff.bargain.network.response

import api.BaseResponse
import app.paging.PageInfo
import com.netease.buff.bargain.network.model.BargainChat
import com.netease.buff.market.model.BasicUser
import com.netease.buff.market.model.Goods
import com.squareup.moshi.Json

/**
 * A page of received or sent bargain chats. Goods and users come in maps beside the chats;
 * [getItems] hands out the chats with theirs attached.
 */
data class BargainChatListResponse(
    @Json(name = "data") val data: Data
) : BaseResponse(), PageInfo.Pageable<BargainChat> {

    data class Data(
        @Json(name = "items") val items: List<BargainChat> = emptyList(),
        @Json(name = "goods_infos") val goodsInfos: Map<String, Goods> = emptyMap(),
        @Json(name = "user_infos") val userInfos: Map<String, BasicUser> = emptyMap(),
        @Json(name = "page_num") val pageNum: Int = 1,
        @Json(name = "total_page") val totalPage: Int = 1,
        @Json(name = "total_count") val totalCount: Int = 0
    )

    /**
     * Built anew on each read, in the order total count, page number, total pages.
     */
    override val pageInfo: PageInfo get() = PageInfo(data.totalCount, data.pageNum, data.totalPage)

    /**
     * onEach changes the chats in place and returns the same list. An id that is null or absent
     * from its map sets the field to null, replacing any earlier link.
     */
    override val items: List<BargainChat> get() = data.items.onEach { chat ->
        chat.goods = chat.goodsId?.let { data.goodsInfos[it] }
        chat.buyer = chat.buyerId?.let { data.userInfos[it] }
        chat.seller = chat.sellerId?.let { data.userInfos[it] }
    }
}
