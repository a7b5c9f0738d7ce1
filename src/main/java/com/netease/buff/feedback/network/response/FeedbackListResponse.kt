package com.netease.buff.feedback.network.response

import api.BaseResponse
import app.paging.PageInfo
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.feedback.model.FeedbackEntry
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A page of the user's feedback history, with the texts the list shows around it: an
 * announcement (and the link it opens), the end and empty texts, and whether a feedback still
 * waits for a reply.
 */
data class FeedbackListResponse(
    @Json(name = "data") val info: Data
) : BaseResponse(), PageInfo.Pageable<FeedbackEntry> {

    @JsonClass(generateAdapter = true)
    data class Data(
        val items: List<FeedbackEntry>,
        val pageNum: Int,
        val pageSize: Int,
        val totalCount: Int,
        val totalPage: Int,
        val announcement: String? = null,
        val announcementEntry: Entry? = null,
        val endText: String? = null,
        val emptyText: String? = null,
        val hasPendingFeedback: Boolean? = null
    )

    override val pageInfo: PageInfo get() = PageInfo(info.totalCount, info.pageNum, info.totalPage)

    override val items: List<FeedbackEntry> get() = info.items
}
