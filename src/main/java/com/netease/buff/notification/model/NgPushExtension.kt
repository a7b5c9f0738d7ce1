/*
 * Models the extension payload of a push notification, decoded through a generated Moshi adapter,
 * and turns it into a jump Entry. An explicit entry wins; otherwise one is built from the page and
 * the Android fields. The nested enum lists push types, each with an id, a channel and a value.
 */
package com.netease.buff.notification.model

import com.netease.buff.core.model.jumper.Entry
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import sv.ValueProvider
import ue.UniqueIdentifiable

@JsonClass(generateAdapter = true)
data class NgPushExtension(
    @Json(name = "type") val type: String? = null,
    @Json(name = "appid") val appId: String? = null,
    @Json(name = "game") val game: String? = null,
    @Json(name = "entry") val entry: Entry? = null,
    @Json(name = "user_id") val userId: String? = null,
    @Json(name = "page") val page: String? = null,
    @Json(name = "android_params") val params: String = "",
    @Json(name = "android_title") val title: String = "",
    @Json(name = "android_url") val url: String = ""
) : UniqueIdentifiable {

    /**
     * Reports every instance as valid, whatever its fields hold, including a payload where every
     * nullable field is null.
     */
    override fun isValid(): Boolean = true

    fun resolveEntry(): Entry? {
        // With entry null and page set, builds an Entry from page, appId, game, params, url and
        // title, in that constructor order. With both entry and page null, returns null.
        return entry ?: if (page != null) Entry(page, appId, game, params, url, title) else null
    }

    /**
     * Each constant carries a numeric id, a channel name and the value exposed through
     * ValueProvider; every constant here passes null for tag.
     */
    enum class NgPushType(val id: Int, val channel: String, override val value: String, val tag: String? = null) : ValueProvider {
        DELIVERY(1, "delivery", "delivery", null),
        DELIVERED(2, "delivered", "delivered", null),
        FEEDBACK(6, "feedback", "feedback", null),
        TEST(7, "test", "test", null),
        NEWS_COMMENT(8, "news_comment", "news_comment", null),
        /**
         * Here value differs from channel, so code that matches on value must use to_receive
         * rather than retrievals.
         */
        RETRIEVALS(9, "retrievals", "to_receive", null),
        BARGAINS_RECEIVED(10, "bargains_received", "bargains_received", null),
        ANTI_FRAUD(11, "anti-fraud", "anti-fraud", null),
        DEAL_ALERT(12, "deal-alert", "deal-alert", null),
        /**
         * Ids are not in declaration order, so ordinal and id differ; for example SUPPLIED has id
         * 3 but is declared after UNKNOWN.
         */
        UNKNOWN(127, "unknown", "unknown", null),
        SUPPLIED(3, "supplied", "supplied", null),
        SYSTEM_MESSAGE(4, "system_message", "system_message", null),
        TRADE_MESSAGE(5, "trade_message", "trade_message", null);
    }
}
