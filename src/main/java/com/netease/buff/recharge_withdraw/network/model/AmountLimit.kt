package com.netease.buff.recharge_withdraw.network.model

import com.squareup.moshi.Json

/**
 * The range a withdrawal amount must lie in (yuan), and for large withdrawals the step it must be
 * a multiple of.
 */
data class AmountLimit(
    @Json(name = "min") val min: String,
    @Json(name = "max") val max: String,
    @Json(name = "step") val step: String = "1"
)
