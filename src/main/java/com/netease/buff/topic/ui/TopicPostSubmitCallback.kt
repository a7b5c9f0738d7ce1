package com.netease.buff.topic.ui

import com.netease.buff.topic.model.BuffTopicPost
import topicpublish.TopicPostPublishNotifier

class TopicPostSubmitCallback(
    private val fragment: TopicPostDetailFragment
) : TopicPostPublishNotifier.Receiver() {

    override fun onPublished(topicPost: BuffTopicPost) {
        // Skipped once already finishing, so repeated publish events don't finish again.
        if (!fragment.finishing) {
            fragment.activity.finish()
        }
    }
}
