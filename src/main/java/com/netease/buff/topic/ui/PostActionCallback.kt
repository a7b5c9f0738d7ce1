/*
 * Reacts to topic post events for the detail fragment: deletion or removal closes the activity,
 * with a toast only on deletion, and an update stores the new post and redraws it. Handlers do
 * nothing once the fragment is finishing.
 */
package com.netease.buff.topic.ui

import com.netease.buff.core.toastShort
import com.netease.buff.topic.model.BuffTopicPost
import com.netease.buff.topic.TopicPostEvents
import res.Strings

class PostActionCallback(
    private val fragment: TopicPostDetailFragment
) : TopicPostEvents.Listener() {

    override fun onPostDeleted(id: String) {
        if (!fragment.finishing) {
            val string = fragment.getString(Strings.topicPostDeleted)
            fragment.toastShort(string)
            fragment.activity.finish()
        }
    }

    override fun onPostRemoved(id: String) {
        if (!fragment.finishing) {
            fragment.activity.finish()
        }
    }

    override fun onPostUpdated(postItem: BuffTopicPost) {
        if (!fragment.finishing) {
            fragment.currentPost = postItem
            // Only position 0 is refreshed, so other rows keep their data.
            fragment.adapter.refreshItem(0)
        }
    }
}
