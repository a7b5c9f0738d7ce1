/*
 * On invoke, launches an unfollow of the post's author from the fragment's UI scope.
 */
package com.netease.buff.topic.ui

import com.netease.buff.topic.model.BuffTopicPost
import app.like.FollowManager

/**
 * 取消喜欢ta事件的处理者。
 */
private class PostDislikeAction(private val fragment: TopicPostDetailFragment, private val post: BuffTopicPost) : () -> Unit {
    override fun invoke() {
        fragment.launchOnUI {
            FollowManager.unfollow(post.userId, {
                // The fragment may show a different post by the time this callback runs, so its
                // state changes only when the author still matches.
                if (fragment.currentPost?.userId == post.userId) {
                    fragment.currentPost?.hasPictures = false
                    fragment.currentPost?.expanded = true

                    fragment.adapter.notifyItemChanged(0)
                }
            }, {
                fragment.toastShort(it.orEmpty())
            })
        }
    }
}
