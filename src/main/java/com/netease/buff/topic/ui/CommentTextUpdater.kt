/*
 * Collects comment drafts and writes each one into the fragment's comment editor: first the draft
 * text, then one bracketed label per picture, in list order.
 */
package com.netease.buff.topic.ui

import android.text.SpannableStringBuilder
import com.netease.buff.comment_reply.model.CommentDraft as CommentContent
import kotlinx.coroutines.flow.FlowCollector
import extensions.appendSpanned

private class CommentTextUpdater(private val fragment: TopicPostDetailFragment) : FlowCollector<CommentContent> {
    override suspend fun emit(value: CommentContent) {
        // Does nothing when the editor or its text view is null.
        TopicPostDetailFragment.commentEditorOf(fragment)?.viewText?.apply {
            text = SpannableStringBuilder().apply {
                appendSpanned(value.text)
                value.pictures.forEach {
                    appendSpanned("[" + it.label + "]")
                }
            }
        }
    }
}
