package com.netease.buff.announcement.response

import api.BaseResponse
import com.netease.buff.announcement.model.AnnouncementScenes
import com.squareup.moshi.Json

/**
 * The answer of the announcement list call: the announcements of each game's scenes, keyed by
 * game, as [com.netease.buff.core.PersistentConfig.announcements] keeps them.
 */
data class AnnouncementResponse(
    @Json(name = "data") val data: Map<String, AnnouncementScenes> = emptyMap()
) : BaseResponse()
