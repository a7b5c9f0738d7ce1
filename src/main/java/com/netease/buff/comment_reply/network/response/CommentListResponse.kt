package com.netease.buff.comment_reply.network.response

import api.BaseResponse
import app.paging.PageInfo
import com.netease.buff.comment_reply.model.CommentDisplay

/**
 * A loaded page of comments ([response]) as a comment list shows it: each comment as a
 * [CommentDisplay], built once, with the users and the target's author of the page.
 */
class CommentListResponse(val response: CommentsResponse) : BaseResponse(), PageInfo.Pageable<CommentDisplay> {

    override val items: List<CommentDisplay> = response.data.items.map { comment ->
        comment.toDisplay().also {
            it.originPosterId = response.data.originPosterId
        }
    }

    override val pageInfo: PageInfo get() = response.pageInfo
}
