/*
 * Holds an unfinished topic post (topic, text, pictures, goods and sell orders) and stores one
 * draft per logged-in user through AppContext. saveDraft serializes it with FormEncoder, loadDraft
 * reads it back, and the saved property routes through both. A stored draft that fails to
 * deserialize or has no content is deleted on load, and nothing is cached, so each read of saved
 * goes to storage.
 */
package com.netease.buff.topic.model

import com.netease.buff.core.AppContext
import com.netease.buff.discovery.publish.tool.model.PublishPicItem
import com.netease.buff.discovery.publish.tool.model.SelectedGoodsItem
import com.netease.buff.market.model.SellOrder
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import ui.dialog.FieldValidator
import ui.dialog.FormEncoder

@JsonClass(generateAdapter = true)
data class TopicPostPublishEditSite(@Json(name = "topicId") val topicId: String? = null,
                                    @Json(name = "topicTitle") val topicTitle: String? = null,
                                    @Json(name = "content") val content: String? = null,
                                    @Json(name = "pictureUris") val pictureUris: List<PublishPicItem>? = null,
                                    @Json(name = "goods") val goods: List<SelectedGoodsItem>? = null,
                                    @Json(name = "allowSellOrder") val allowSellOrder: Boolean = true,
                                    @Json(name = "sellOrder") val sellOrders: List<SellOrder>? = null) {
    /**
     * True when there is a complete topic, non-empty text, or at least one picture, goods item or
     * sell order; allowSellOrder never counts. Example: topicId "7" with an empty title and all
     * else null gives false.
     */
    fun hasContent(): Boolean {
        FieldValidator.validateList("pictureUris", pictureUris)
        FieldValidator.validateList("goods", goods)
        FieldValidator.validateList("sellOrder", sellOrders)
        // A topic only counts when both its id and its title are set
        return !(topicId.isNullOrEmpty() || topicTitle.isNullOrEmpty()) || !content.isNullOrEmpty() || !pictureUris.isNullOrEmpty() || !goods.isNullOrEmpty() || !sellOrders.isNullOrEmpty()
    }

    companion object {
        /** The current user's stored draft: reads [loadDraft], writes [saveDraft]. */
        var saved: TopicPostPublishEditSite?
            get() = loadDraft()
            set(value) = saveDraft(value)

        fun loadDraft(): TopicPostPublishEditSite? {
            // With no logged-in user there is no key, so null is returned and storage is
            // untouched.
            val uid = AppContext.user?.id ?: return null
            val str = AppContext.getPublishTopicSite(uid, "1") ?: return null
            val site = FormEncoder.serializer.deserialize(str, TopicPostPublishEditSite::class.java, false, false)
            if (site == null || !site.hasContent()) {
                // Deletes the entry so an unreadable or empty draft is not offered again.
                AppContext.setPublishTopicSite(null, uid, "1")
                return null
            }
            return site
        }

        /**
         * Null deletes the user's draft; with no logged-in user the call does nothing.
         */
        fun saveDraft(site: TopicPostPublishEditSite?) {
            val uid = AppContext.user?.id ?: return
            if (site == null) {
                AppContext.setPublishTopicSite(null, uid, "1")
            } else {
                val str = FormEncoder.serialize(site, TopicPostPublishEditSite::class.java)
                AppContext.setPublishTopicSite(str, uid, "1")
            }
        }
    }
}
