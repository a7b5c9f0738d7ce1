package com.netease.buff.comment_reply.model

import api.BaseResponse
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.market.model.SellOrder

/**
 * The draft of a comment or reply that the comment screen edits: its text, pictures and sell
 * orders. [post] sends it; [onPosted] then puts the posted item into the lists that show it. The
 * answer [T] names the new item's id.
 */
abstract class PostEditor<T : BaseResponse> {
    abstract var content: String
    abstract var pictures: List<CommentPicture>
    abstract var sellOrders: List<SellOrder>

    /** Sell orders may be attached. */
    abstract val allowAddSellOrder: Boolean

    abstract suspend fun post(): ValidatedResult<T>

    /** The draft was posted as item [id] with [content]; [startLightUpCount] is the rating given, if any. */
    abstract fun onPosted(id: String, content: String, startLightUpCount: Int?)
}
