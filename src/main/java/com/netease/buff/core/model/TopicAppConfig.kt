package com.netease.buff.core.model

import com.squareup.moshi.Json

/**
 * The "topic_config" block of the launch config ([AppDataConfig]): whether topics are on.
 */
data class TopicAppConfig(
    @Json(name = "enabled") val enabled: Boolean = false
)
