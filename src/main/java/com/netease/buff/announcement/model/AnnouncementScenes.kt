package com.netease.buff.announcement.model

import com.netease.buff.core.model.config.Announcement
import com.squareup.moshi.Json

/**
 * The announcements of one game, one per scene of the app that shows them; a scene without one
 * is null. Stored per game in [com.netease.buff.core.PersistentConfig.announcements].
 */
data class AnnouncementScenes(
    /** The popup shown on the main screen. */
    @Json(name = "announcement") val announcement: Announcement? = null,
    @Json(name = "general") val general: Announcement? = null,
    @Json(name = "specific") val specific: Announcement? = null,
    @Json(name = "listing") val listing: Announcement? = null,
    @Json(name = "sell") val sell: Announcement? = null,
    @Json(name = "lease") val lease: Announcement? = null,
    @Json(name = "sell_order") val sellOrderAnnouncement: Announcement? = null,
    @Json(name = "rent_order_resident") val rentOrderResident: Announcement? = null,
    /** The header of the player-show list. */
    @Json(name = "user_show") val userShow: Announcement? = null
)
