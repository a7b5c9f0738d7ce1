package com.netease.buff.core.model.config

import com.squareup.moshi.Json

/**
 * The "batch_buy" block of the launch config ([com.netease.buff.core.model.AppDataConfig]): at
 * most [maxCount] listings are fetched and bought in one batch.
 */
data class BatchBuyConfig(@Json(name = "max_count") val maxCount: Int = 100) {

    /** The most listings one batch buys. */
    fun maxCount(): Int = maxCount
}
