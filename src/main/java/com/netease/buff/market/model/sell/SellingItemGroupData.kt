package com.netease.buff.market.model.sell

import com.squareup.moshi.Json

/**
 * What the items of one group of a selling preview (same [SellPreviewInfo.groupKey]) share:
 * shown once for the group.
 */
data class SellingItemGroupData(
    @Json(name = "name") val name: String? = null
)
