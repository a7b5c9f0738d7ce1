package com.netease.buff.core.model.jumper

import com.squareup.moshi.Json

/**
 * Params of [Entry.Type.CONTRACT_DETAIL].
 */
data class ContractDetailParams(
    @Json(name = "id") val id: String,
)
