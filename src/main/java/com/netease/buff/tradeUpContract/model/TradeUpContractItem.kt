package com.netease.buff.tradeUpContract.model

import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.market.model.BasicUser
import com.squareup.moshi.Json

/** A trade-up contract as the contract list and the detail request give it. */
data class TradeUpContractItem(
    @Json(name = "id") val id: String,
    @Json(name = "title") val title: String? = null,
    @Json(name = "author") val author: BasicUser? = null,
    @Json(name = "description") val description: String? = null,
    @Json(name = "summary") val summary: String? = null,
    @Json(name = "created_at") val createdAt: Long? = null,
    @Json(name = "updated_at") val updatedAt: Long? = null,
    @Json(name = "comment_count") val commentCount: Long? = null,
    @Json(name = "state") val state: ContractStatus = ContractStatus.DRAFT,
    @Json(name = "game") val game: String = "csgo",
    @Json(name = "float_mode") val floatMode: TradeUpContractFloatMode = TradeUpContractFloatMode.FLOAT,
    @Json(name = "ingredients") val ingredients: List<Ingredient>? = null,
    @Json(name = "outcomes") val outcomes: List<Ingredient>? = null,
    @Json(name = "goods_count") val goodsCount: Int = 0,
    @Json(name = "cover_goods_info") val coverGoodsInfo: TradeUpContractGoodsInfo? = null,
    @Json(name = "user_info") val userInfo: TradeUpContractUserInfo? = null,
    @Json(name = "up_type") val upType: String? = null,
    @Json(name = "up_count") val upCount: Int = 0,
    @Json(name = "down_count") val downCount: Int = 0,
    @Json(name = "entry") val entry: Entry? = null
)
