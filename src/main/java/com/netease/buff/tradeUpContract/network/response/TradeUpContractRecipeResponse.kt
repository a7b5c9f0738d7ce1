package com.netease.buff.tradeUpContract.network.response

import api.BaseResponse
import com.netease.buff.tradeUpContract.model.Ingredient
import com.squareup.moshi.Json

/** The ingredients the server proposes for the outcomes the user picked. */
class TradeUpContractRecipeResponse(@Json(name = "data") val data: Data) : BaseResponse() {

    data class Data(@Json(name = "ingredients") val ingredients: List<Ingredient> = emptyList())
}
