package com.netease.buff.core.model.config

import com.netease.buff.core.model.jumper.Entry
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The server's request to confirm an action (the response's "double_check_entry"). Each button
 * either opens an entry, or carries headers with which the request is sent again, or just goes
 * on. See SecondaryConfirmationDialog.
 */
@JsonClass(generateAdapter = true)
data class SecondaryConfirmation(
    @Json(name = "title") val title: String? = null,
    @Json(name = "message") val message: String? = null,
    @Json(name = "positive_button_text") val positiveButtonText: String? = null,
    @Json(name = "positive_button_entry") val positiveButtonEntry: Entry? = null,
    @Json(name = "positive_button_headers") val positiveButtonHeaders: Map<String, String>? = null,
    @Json(name = "negative_button_text") val negativeButtonText: String? = null,
    @Json(name = "negative_button_entry") val negativeButtonEntry: Entry? = null,
    @Json(name = "negative_button_headers") val negativeButtonHeaders: Map<String, String>? = null
)
