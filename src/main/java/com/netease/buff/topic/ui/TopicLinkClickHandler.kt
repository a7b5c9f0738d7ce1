/*
 * Topic click callback that opens the topic detail screen with the id, the topic if it is known,
 * and the fragment's loading view.
 */
package com.netease.buff.topic.ui

import com.netease.buff.topic.model.Topic

/**
 * 点击话题的回调。
 */
private class TopicLinkClickHandler(private val fragment: TopicPostDetailFragment) : (String, Topic?) -> Unit {
    override fun invoke(topicId: String, topic: Topic?) {
        TopicDetailActivity.start(fragment.activity, topicId, topic, fragment.viewLoading)
    }
}
