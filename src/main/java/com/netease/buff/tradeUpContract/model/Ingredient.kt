package com.netease.buff.tradeUpContract.model

import com.squareup.moshi.Json

/**
 * One goods entry of a contract as the server stores it and as requests send it: the goods, the
 * asset it came from, its wear value and whether it is an outcome rather than an ingredient.
 */
data class Ingredient(
    @Json(name = "goods_id") val goodsId: String,
    @Json(name = "assetid") val assetId: String? = null,
    @Json(name = "name") val name: String? = null,
    @Json(name = "paintwear") val floatValue: String? = null,
    @Json(name = "style_id") val styleId: String? = null,
    @Json(name = "is_outcome") val isOutcome: Boolean = false
) {
    companion object {
        /** The request entry for a contract entry; [isOutcome] tells outcomes from ingredients. */
        fun fromGoods(goods: CustomizeGoods, isOutcome: Boolean): Ingredient = Ingredient(
            goodsId = goods.goodsId,
            assetId = goods.id.ifBlank { null },
            name = goods.name,
            floatValue = goods.floatValue,
            styleId = goods.styleId,
            isOutcome = isOutcome
        )

        /** The request entry for an ingredient of a loaded contract, sent again as an ingredient. */
        fun fromContractIngredient(ingredient: Ingredient): Ingredient = ingredient.copy(isOutcome = false)
    }
}
