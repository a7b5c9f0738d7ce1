package com.netease.buff.tradeUpContract.model

import com.squareup.moshi.Json

/** An unsaved contract kept on the device until the user comes back to it. */
data class TradeUpContractDraft(
    @Json(name = "float_mode") val floatMode: TradeUpContractFloatMode,
    @Json(name = "contract_id") val contractId: String?,
    @Json(name = "title") val title: String?,
    @Json(name = "ingredients") val ingredients: List<CustomizeGoods>,
    @Json(name = "outcomes") val outcomes: List<CustomizeGoods>
)
