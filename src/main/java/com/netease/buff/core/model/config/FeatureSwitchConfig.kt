package com.netease.buff.core.model.config

import com.squareup.moshi.Json

/**
 * The "feature_switches" block of the launch config ([com.netease.buff.core.model.AppDataConfig]):
 * the features the server turns on, here bargain gifts ([giftEnabled]).
 */
data class FeatureSwitchConfig(@Json(name = "gift_enabled") val giftEnabled: Boolean = false)
