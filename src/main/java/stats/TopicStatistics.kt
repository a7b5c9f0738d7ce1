package stats

import app.analytics.FirebaseEventLogger

/** Analytics events of the topic pages: a page entered, an action on a post, the time spent. */
object TopicStatistics {

    /** Page [page] of post [postId] (in topic [topicId]) was entered. */
    fun logEnter(page: String, topicId: String, postId: String) {
        FirebaseEventLogger.logEvent("topic_page_enter", mapOf("page" to page, "topic_id" to topicId, "post_id" to postId))
    }

    /** [action] was done on post [postId] (in topic [topicId]) in page [page]. */
    fun logAction(page: String, topicId: String, postId: String, action: String) {
        FirebaseEventLogger.logEvent("topic_post_action", mapOf("page" to page, "topic_id" to topicId, "post_id" to postId, "action" to action))
    }

    /** Page [page] of post [postId] was shown for [seconds] seconds. */
    fun logStay(page: String, seconds: String, topicId: String, postId: String) {
        FirebaseEventLogger.logEvent("topic_page_stay", mapOf("page" to page, "seconds" to seconds, "topic_id" to topicId, "post_id" to postId))
    }
}
