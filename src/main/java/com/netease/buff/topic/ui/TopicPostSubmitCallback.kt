/*
 * Closes the detail fragment's activity when a post is added, unless the fragment is already
 * finishing.
 */
package com.netease.buff.topic.ui

import com.netease.buff.topic.TopicPostEvents

class TopicPostSubmitCallback(
    private val fragment: TopicPostDetailFragment
) : TopicPostEvents.Listener() {

    override fun onPostAdded(id: String) {
        if (!fragment.finishing) {
            fragment.activity.finish()
        }
    }
}
