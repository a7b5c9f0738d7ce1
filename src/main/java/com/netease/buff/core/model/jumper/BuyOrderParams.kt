package com.netease.buff.core.model.jumper

import com.squareup.moshi.Json

/**
 * Params of [Entry.Type.BUY_ORDER]: the tab to open ([pages.BuyOrderPage.Tab.id]), and the
 * order or search text to show there.
 */
data class BuyOrderParams(
    @Json(name = "tab") val initialTab: String? = null,
    @Json(name = "buy_order_id") val orderId: String? = null,
    @Json(name = "search") val keyword: String? = null,
)
