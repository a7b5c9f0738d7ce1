package com.netease.buff.market.network.response

import api.BaseResponse
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.market.model.HomePageItem
import com.squareup.moshi.Json

/**
 * The market home page of a game (`/api/index/m`): its sections (goods rows, newest sell orders)
 * and the banners over them.
 */
data class HomePageResponse(
    @Json(name = "data") val page: Page = Page()
) : BaseResponse() {

    /** Valid when every section is; a section whose goods are missing would break its rows. */
    override fun isValid(): Boolean = page.items.all { it.isValid() }

    data class Page(
        @Json(name = "items") val items: List<HomePageItem> = emptyList(),
        @Json(name = "top_banners") val topBanners: List<TopBanner> = emptyList(),
        @Json(name = "page_num") val pageNum: Int = 1,
        @Json(name = "total_page") val totalPage: Int = 1
    ) {
        /** Same as [items]. */
        fun items(): List<HomePageItem> = items
    }

    /** A banner over the home page: its picture, and the page it opens. */
    data class TopBanner(
        @Json(name = "id") val id: String? = null,
        @Json(name = "image") val imageUrl: String,
        @Json(name = "entry") val entry: Entry? = null
    )
}
