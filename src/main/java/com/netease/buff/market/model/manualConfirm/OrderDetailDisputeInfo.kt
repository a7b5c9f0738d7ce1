package com.netease.buff.market.model.manualConfirm

import com.netease.buff.core.model.jumper.Entry
import com.squareup.moshi.Json

/**
 * The dispute of an order under manual confirmation, as the order detail shows it: a [title], its
 * [text], and the page that holds the dispute's detail ([entry]).
 */
data class OrderDetailDisputeInfo(
    @Json(name = "title") val title: String? = null,
    @Json(name = "text") val text: String? = null,
    @Json(name = "entry") val entry: Entry? = null
)
