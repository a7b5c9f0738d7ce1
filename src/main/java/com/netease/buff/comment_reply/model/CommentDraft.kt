package com.netease.buff.comment_reply.model

/**
 * The unsent draft of a comment on a post or user show: its text, pictures and the users it
 * mentions (as the comment screen encodes them).
 */
data class CommentDraft(
    val text: String = "",
    val pictures: List<CommentPicture> = emptyList(),
    val mentions: String? = null
)
