package com.netease.buff.bargain.network.response

import api.BaseResponse
import com.netease.buff.bargain.network.model.BargainChat
import com.netease.buff.bargain.network.model.BargainChatItem
import com.netease.buff.market.model.BasicUser
import com.squareup.moshi.Json

/**
 * One bargain chat with its messages. Users come in a map beside the messages; [items] hands out
 * the messages with their sender attached.
 */
data class BargainChatDetailResponse(
    @Json(name = "data") val data: Data
) : BaseResponse() {

    data class Data(
        @Json(name = "bargain_chat") val chat: BargainChat? = null,
        @Json(name = "items") val items: List<BargainChatItem> = emptyList(),
        @Json(name = "user_infos") val userInfos: Map<String, BasicUser> = emptyMap()
    )

    val items: List<BargainChatItem> get() = data.items.onEach { it.user = data.userInfos[it.userId] }
}
