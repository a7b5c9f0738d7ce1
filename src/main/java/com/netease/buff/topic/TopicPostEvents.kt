package com.netease.buff.topic

import com.netease.buff.topic.model.BuffTopicPost
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Tells the topic-post lists that a post was published, changed (edited, or reloaded with its
 * attachments) or deleted, so every list showing it stays current.
 */
object TopicPostEvents {

    abstract class Listener {
        /** Post [id] was published. */
        open fun onPostAdded(id: String) {}

        /** [postItem] changed; lists showing the same post replace it. */
        open fun onPostUpdated(postItem: BuffTopicPost) {}

        /** Post [id] was deleted. */
        open fun onPostDeleted(id: String) {}

        /** Post [id] no longer belongs in the list (e.g. it was hidden). */
        open fun onPostRemoved(id: String) {}
    }

    private val listeners = CopyOnWriteArrayList<Listener>()

    fun register(listener: Listener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun unregister(listener: Listener) {
        listeners.remove(listener)
    }

    /** [post] was published; listeners get its id ([BuffTopicPost.content] holds the post id). */
    fun onPublished(post: BuffTopicPost) = listeners.forEach { it.onPostAdded(post.id) }

    /** [post] changed. */
    fun update(post: BuffTopicPost) = listeners.forEach { it.onPostUpdated(post) }

    /** Post [id] was deleted. */
    fun delete(id: String) = listeners.forEach { it.onPostDeleted(id) }
}
