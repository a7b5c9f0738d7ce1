package topicres

import com.netease.buff.R

/**
 * Strings under the names the code reads them by, joined to the one app `R`.
 */
object TopicStrings {
    const val discardDraft = R.string.discard_draft
    const val goodsSellingConflict = R.string.goods_selling_conflict
    const val pictureLimit = R.string.picture_limit
    const val publishSuccess = R.string.publish_success
    const val restoreDraft = R.string.restore_draft
    const val restoreDraftMessage = R.string.restore_draft_message
    const val selectTopic = R.string.select_topic
    const val sellingUnavailable = R.string.selling_unavailable
    const val topicOrContentMissing = R.string.topic_or_content_missing
}
