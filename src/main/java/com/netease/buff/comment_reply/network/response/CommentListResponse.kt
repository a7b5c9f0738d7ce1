package com.netease.buff.comment_reply.network.response

import api.BaseResponse
import app.paging.PageInfo
import com.netease.buff.comment_reply.model.CommentDisplay
import selling.LocalSellingType

/**
 * A loaded page of comments ([response]) as a comment list shows it: each comment as a
 * [CommentDisplay], built once, with the target's author of the page and the sell orders it carries.
 */
class CommentListResponse(val response: CommentsResponse) : BaseResponse(), PageInfo.Pageable<CommentDisplay> {

    override val items: List<CommentDisplay> = response.data.items.map { comment ->
        comment.toDisplay().also {
            it.originPosterId = response.data.originPosterId
            it.sellOrders = comment.sellOrderIds.orEmpty().mapNotNull { id ->
                response.data.sellOrdersInfo[id]?.also { order ->
                    order.goods = response.data.goodsInfos[order.goodsId]
                    order.sellingType = LocalSellingType.SELL
                }
            }
        }
    }

    override val pageInfo: PageInfo get() = response.pageInfo
}
