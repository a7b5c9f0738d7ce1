package com.netease.buff.recharge_withdraw.network.model

import com.squareup.moshi.Json

/**
 * How reward points pay a withdrawal fee: every [points] points take [fee] yuan off it.
 */
data class RewardPointFeeRate(
    @Json(name = "points") val points: Int,
    @Json(name = "fee") val fee: Int
)
