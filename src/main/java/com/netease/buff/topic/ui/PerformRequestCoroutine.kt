/*
 * When invoked, it reveals the adapter header, binds the comment editor to the post as a
 * topic-post target, then marks loading as successful.
 */
package com.netease.buff.topic.ui

import com.netease.buff.comment_reply.ui.view.CommentEditorView
import com.netease.buff.topic.model.BuffTopicPost
import app.like.LikeManager.LikeType
import kotlinx.coroutines.CoroutineScope

// Updates the screen once the post has been loaded.
class PerformRequestCoroutine(
    private val fragment: TopicPostDetailFragment,
    private val post: BuffTopicPost
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        fragment.adapter.headerShown = true
        // The editor may be absent; binding is then skipped but loading still completes.
        val view: CommentEditorView? = TopicPostDetailFragment.commentEditorOf(fragment)
        view?.bindTarget(post.id, LikeType.TOPIC_POST)
        fragment.viewLoading.setSuccess()
    }
}
