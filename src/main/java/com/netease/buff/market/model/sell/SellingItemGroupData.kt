package com.netease.buff.market.model.sell

import com.squareup.moshi.Json

/**
 * What the items of one group of a selling preview (same [SellPreviewInfo.groupKey]) share:
 * shown once for the group.
 */
data class SellingItemGroupData(
    @Json(name = "name") val name: String? = null,
    /** A note on the group's items (why they can't be traded yet, say). */
    @Json(name = "notice") val notice: String? = null,
    /** How the group's locked items are unlocked, when they are. */
    @Json(name = "unlock_style") val unlockStyle: SellGroupDataUnlockStyle? = null
)
