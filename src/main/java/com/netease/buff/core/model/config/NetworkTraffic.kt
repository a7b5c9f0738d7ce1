package com.netease.buff.core.model.config

import com.squareup.moshi.Json

/**
 * The "network_traffic" block of the launch config ([com.netease.buff.core.model.AppDataConfig]):
 * how long fetched goods info may be served from the cache, in milliseconds.
 */
data class NetworkTraffic(
    @Json(name = "cache_duration_ms") val cacheDurationMillisRaw: Long? = null
) {
    companion object {
        /** Without a config (or a duration in it) nothing is cached. */
        fun cacheDurationMillis(config: NetworkTraffic?): Long = config?.cacheDurationMillisRaw ?: 0L
    }
}
