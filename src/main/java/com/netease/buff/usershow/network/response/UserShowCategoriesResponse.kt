package com.netease.buff.usershow.network.response

import api.BaseResponse
import com.squareup.moshi.Json

/**
 * The categories a user show of a game can be filed under, and (when a goods was named) that goods'
 * attributes, which pick its default category.
 */
data class UserShowCategoriesResponse(@Json(name = "data") val data: Data) : BaseResponse() {

    data class Data(
        @Json(name = "categories") val categories: List<Category> = emptyList(),
        @Json(name = "goods_info") val goodsInfo: GoodsInfo? = null
    )

    /** A category: the goods filter [key] = [value] it stands for, shown as [displayName]. */
    data class Category(
        @Json(name = "id") val id: String,
        @Json(name = "key") val key: String,
        @Json(name = "value") val value: String,
        @Json(name = "display_name") val displayName: String
    )

    data class GoodsInfo(@Json(name = "attributes") val attributes: List<Attribute> = emptyList())

    data class Attribute(
        @Json(name = "key") val key: String,
        @Json(name = "value") val value: String
    )
}
