package com.netease.buff.core.model.config

import com.squareup.moshi.Json

/**
 * The "rent_config" block of the launch config ([com.netease.buff.core.model.AppDataConfig]):
 * whether renting goods is offered in card mode.
 */
data class RentConfig(
    @Json(name = "card_mode_enabled") val cardModeEnabled: Boolean = false
)
