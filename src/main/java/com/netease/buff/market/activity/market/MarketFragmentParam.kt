package com.netease.buff.market.activity.market

import com.netease.buff.market.model.HomePageItem
import com.squareup.moshi.Json

/**
 * Which market tab to show and what to hand it, as a jump's JSON carries them: `type` is the id of
 * a [HomePageItem.Type], `params` the tab's own parameters.
 */
class MarketFragmentParam(
    @Json(name = "type") val typeId: String,
    @Json(name = "params") val params: String? = null
) {

    /** The tab type of [typeId]; an unknown id stays on the home page. */
    val type: HomePageItem.Type
        get() = HomePageItem.Type.entries.firstOrNull { it.id == typeId } ?: HomePageItem.Type.HOMEPAGE
}
