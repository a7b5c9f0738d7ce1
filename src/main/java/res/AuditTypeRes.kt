package res

import com.netease.buff.R

/**
 * Strings under the names the code reads them by, joined to the one app `R`.
 */
object AuditTypeRes {
    const val commentDeleted = R.string.comment_deleted
    const val deleteFailed = R.string.delete_failed
    const val emptyText = R.string.empty_text
    const val endedText = R.string.ended_text
    const val relatedSellOrdersTitle = R.string.related_sell_orders_title
    const val titleText = R.string.title_text
    const val topicPostDetailTitle = R.string.topic_post_detail_title
    const val topicTitle = R.string.topic_title
    const val userTopicPostEmpty = R.string.user_topic_post_empty
    const val userTopicPostEnded = R.string.user_topic_post_ended
    const val userTopicPostTitle = R.string.user_topic_post_title
}
