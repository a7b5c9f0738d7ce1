/*
 * A two-argument comparison that accepts every pair of comment displays, whatever their contents.
 */
package com.netease.buff.topic.ui

import com.netease.buff.comment_reply.model.CommentDisplay

object AlwaysTrueFilter : (CommentDisplay, CommentDisplay) -> Boolean {

    override fun invoke(display: CommentDisplay, other: CommentDisplay): Boolean {
        return true
    }
}
