/*
 * A predicate matching any reply display whose reply id equals the given id exactly.
 */
package com.netease.buff.topic.ui

import com.netease.buff.comment_reply.model.ReplyDisplay

class ReplyIdMatcher(private val replyId: String) : (ReplyDisplay) -> Boolean {

    override fun invoke(replyDisplay: ReplyDisplay): Boolean {
        return replyDisplay.reply.id == replyId
    }
}
