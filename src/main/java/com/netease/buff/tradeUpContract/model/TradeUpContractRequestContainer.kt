package com.netease.buff.tradeUpContract.model

import com.squareup.moshi.Json

/** The body of the contract goods requests: the entries to look up or save. */
data class TradeUpContractRequestContainer(
    @Json(name = "ingredients") val ingredients: List<Ingredient>
)
