package com.netease.buff.settings_preferences.network.response

import api.BaseResponse
import app.paging.PageInfo
import com.netease.buff.settings_preferences.model.InspectionThumbnailBackground
import com.squareup.moshi.Json

/**
 * The backgrounds the inspection screenshots may be drawn on, all on one page, with the goods
 * pictures the picker previews them under.
 */
data class InspectionThumbnailBackgroundsResponse(@Json(name = "data") val data: Data) : BaseResponse(), PageInfo.Pageable<InspectionThumbnailBackground> {

    data class Data(
        @Json(name = "items") val backgrounds: List<InspectionThumbnailBackground> = emptyList(),
        @Json(name = "foregrounds") val foregrounds: List<Foreground> = emptyList()
    )

    /** A goods picture shown over the picked background in the preview. */
    data class Foreground(
        @Json(name = "icon_url") val iconUrl: String? = null
    )

    override val items: List<InspectionThumbnailBackground>
        get() = data.backgrounds

    override val pageInfo: PageInfo
        get() = PageInfo(items.size, 1, 1)
}
