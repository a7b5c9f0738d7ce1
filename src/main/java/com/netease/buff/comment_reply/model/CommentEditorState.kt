package com.netease.buff.comment_reply.model

import com.netease.buff.market.model.SellOrder

/**
 * The unsent draft under a comments list's editor bar: its text, pictures and sell orders. The bar
 * shows it, and the comment screen opens with it.
 */
data class CommentEditorState(
    val text: String = "",
    val pictures: List<CommentPicture> = emptyList(),
    val sellOrders: List<SellOrder> = emptyList()
)
