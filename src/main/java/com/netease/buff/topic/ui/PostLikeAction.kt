/*
 * Follows the post's author from the UI scope, then either updates the shown post or toasts the
 * error, using empty text when the error is null.
 */
package com.netease.buff.topic.ui

import com.netease.buff.topic.model.BuffTopicPost
import app.like.FollowManager

/**
 * 喜欢ta事件的处理者。
 */
private class PostLikeAction(private val fragment: TopicPostDetailFragment, private val post: BuffTopicPost) : () -> Unit {
    override fun invoke() {
        fragment.launchOnUI {
            FollowManager.follow(post.userId, {
                // Changes state only if the current post still has this author, because the post
                // may have changed while the request was running.
                if (fragment.currentPost?.userId == post.userId) {
                    fragment.currentPost?.hasPictures = true
                    fragment.adapter.notifyItemChanged(0)
                }
            }, {
                fragment.toastShort(it.orEmpty())
            })
        }
    }
}
