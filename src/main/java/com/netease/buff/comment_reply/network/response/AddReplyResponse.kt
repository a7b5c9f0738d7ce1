package com.netease.buff.comment_reply.network.response

import api.BaseResponse
import com.netease.buff.widget.adapter.paging.Identifiable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** The answer to posting a reply: the new reply's id. */
@JsonClass(generateAdapter = true)
data class AddReplyResponse(@Json(name = "data") val data_: Data) : BaseResponse(), Identifiable {

    /** The new item's id. */
    override val uniqueId: String get() = data_.id

    @JsonClass(generateAdapter = true)
    data class Data(@Json(name = "reply_id") val id: String)
}
