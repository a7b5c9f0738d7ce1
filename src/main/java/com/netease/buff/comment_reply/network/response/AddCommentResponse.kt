package com.netease.buff.comment_reply.network.response

import api.BaseResponse
import com.netease.buff.widget.adapter.paging.Identifiable
import com.squareup.moshi.Json

/** The answer to posting a comment: the new comment's id. */
data class AddCommentResponse(@Json(name = "data") val data: Data) : BaseResponse(), Identifiable {

    /** The new item's id. */
    override val uniqueId: String get() = data.id

    data class Data(@Json(name = "comment_id") val id: String)
}
