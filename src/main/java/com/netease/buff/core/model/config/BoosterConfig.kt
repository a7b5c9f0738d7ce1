/*
 * Holds booster texts read from JSON: three PromptTextConfig prompts and two plain strings, with
 * each JSON key mapped by @Json onto a property name.
 */
package com.netease.buff.core.model.config

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BoosterConfig(
    @Json(name = "start_for_to")
    val boostForTradeOffer: PromptTextConfig?,
    @Json(name = "qna_started")
    val qnaWhenBoosted: PromptTextConfig?,
    @Json(name = "start")
    val boostPrompt: PromptTextConfig?,
    @Json(name = "stop")
    val stopBoosterText: String?,
    @Json(name = "note")
    val boostPageNote: String?,
)
