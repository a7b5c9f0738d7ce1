package com.netease.buff.core.model.jumper

import com.squareup.moshi.Json

/**
 * Params of the order history pages (sold, purchased, rented): a search text, a payment, an
 * item and a category to open on.
 */
data class OrderHistoryParams(
    @Json(name = "search") val keyword: String? = null,
    @Json(name = "pay_id") val payId: String? = null,
    @Json(name = "asset_id") val assetId: String? = null,
    @Json(name = "category") val category: String? = null,
)
